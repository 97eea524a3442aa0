/*
 * Receives the app's custom broadcast and, depending on its "type" extra, either downloads farmer
 * images from the server or runs a sync chain that uploads local records. The sync chain sends
 * unsynced exploitations in batches, repeating until the local query finds none. It then does the
 * same for farmers, and finally broadcasts success and uploads any pending farmer photos. Every
 * task and callback reads the context stored by onReceive, opens its own Database, and reports
 * problems by broadcasting a SYNC intent or posting status-bar notifications.
 */
package com.sollalin.evulgarisation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.sollalin.evulgarisation.Utilities.ConnectionDetector;
import com.sollalin.evulgarisation.Utilities.Database;
import com.sollalin.evulgarisation.Utilities.UserFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver{
    /**
     * Set by onReceive before any task is started; the background tasks, network callbacks and
     * broadcast helpers all read it, so nothing here may run before onReceive has assigned it.
     */
    Context mContext;
	@Override
	public void onReceive(Context context, Intent arg1) {
		// Only this custom action is handled; any other action falls through and nothing happens.
		if(arg1.getAction().contentEquals("com.sollalin.evulgarisation.broadcast")){
            mContext=context;
			String param=arg1.getStringExtra("type");
			if(param.contentEquals("download")){
				// From API 11, plain execute() runs AsyncTasks one at a time, so the thread-pool
				// executor lets this task run alongside other tasks; older versions only have
				// execute().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    		new DownLoadAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	}else{
		    		new DownLoadAsync().execute();
		    	}
		   }else if(param.contentEquals("sync")){
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                   new SyncData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               }else{
                   new SyncData().execute();
               }
          }
			
		}
	}
	
	 /**
	  * Runs downLoadImages off the main thread; it returns nothing and its post-execute step is
	  * empty, so results show only through notifications and the database updates made in the
	  * download callbacks.
	  */
	 class DownLoadAsync extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			downLoadImages();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
		
	}
	
	
	
	
	/**
	 * Collects unsynced exploitation rows into a JSON array string. The result encodes three
	 * outcomes that onPostExecute relies on: null means an exception occurred, an empty string
	 * means no rows were found, and anything else is the payload to send.
	 */
	class SyncData extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonString=null;
			try{
				Database db=new Database(mContext);
				db.open();
				Cursor cursor=db.getUnsyncedEploitations();
				Gson gson=new GsonBuilder().create();
				new UserFunctions(mContext);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					List<com.sollalin.evulgarisation.GettersAndSetters.Exploitation> eploitations=new ArrayList<com.sollalin.evulgarisation.GettersAndSetters.Exploitation>();
					while(! cursor.isAfterLast()){
						// The stored JSON column holds the exploitation itself; the values set
						// below from other columns replace whatever the JSON held for those
						// fields.
						com.sollalin.evulgarisation.GettersAndSetters.Exploitation exploitation=gson.fromJson(cursor.getString(cursor.getColumnIndex("jsonString")),com.sollalin.evulgarisation.GettersAndSetters.Exploitation.class);
						// Four locality codes are swapped for other codes before sending, for
						// example 3528012 becomes 3528008; other codes pass through unchanged. No
						// replacement value is also a source code, so each record changes at most
						// once.
						if(exploitation.getLocality()==3528011){
							exploitation.setLocality(3528007);
						}
						if(exploitation.getLocality()==3528012){
							exploitation.setLocality(3528008);
						}
						if(exploitation.getLocality()==3528014){
							exploitation.setLocality(3528009);
						}
						if(exploitation.getLocality()==3528015){
							exploitation.setLocality(3526005);
						}
						
						// The local row key and the server id both come from table columns, so the
						// payload carries the current values even if the JSON copy is stale.
						exploitation.setLocalid(cursor.getLong(cursor.getColumnIndex("id")));
						exploitation.setId(cursor.getInt(cursor.getColumnIndex("serverId")));
						exploitation.setExploitationname(cursor.getString(cursor.getColumnIndex("exploitationname")));
				
						eploitations.add(exploitation);
						cursor.moveToNext();
					}
					jsonString=gson.toJson(eploitations);
				}else
					jsonString="";
				cursor.close();
				db.close();
			}catch(Exception e){
				e.printStackTrace();
				try{
					// Arrays.toString joins stack frames with ", "; replacing that separator puts
					// one frame on each line.
					String stacktrace = Arrays.toString(e.getStackTrace()).replace(", ", "\n");
					String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/EVULGARISATION/ERROR";
					File errorFile = new File(path,"exploitation_errormessage.txt");
					FileOutputStream fos=new FileOutputStream(errorFile);
					fos.write(stacktrace.getBytes());
					fos.close();
				}catch(Exception ex){}
				jsonString=null;
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			System.out.println("*************:  sync data "+jsonString);
			if(jsonString==null)
				showErrorMessage("data base error");
			else if(jsonString.contentEquals("")){//no data for sync
				// Farmers are synced only after no exploitations are left to send.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new SyncFarmer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	}else{
		    		new SyncFarmer().execute();
		    	}
			}else{
				// The string is parsed back into a Gson JsonArray because the Ion request body is
				// built from that type.
				Gson gson=new GsonBuilder().create();
				JsonArray jsonArray=gson.fromJson(jsonString, JsonArray.class);
				sendExploitation(jsonArray);
			}
		}
	}
	
	
	/**
	 * Parses a base-10 integer and returns 0 for anything that fails to parse, including null:
	 * "12" gives 12, while "12.5" or "" give 0.
	 */
	private int convertInt(String value){
		try{
			return Integer.parseInt(value);
		}catch(Exception e){
			return 0;
		}
	}
	
	
	/**
	 * Same pattern as SyncData, for farmer rows: null on error, an empty string when no rows are
	 * found, otherwise a JSON array.
	 */
	class SyncFarmer extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonString=null;
			try{
				Database db=new Database(mContext);
				db.open();
				Cursor cursor=db.getUnsyncedFarmer();
				Gson gson=new GsonBuilder().create();
				new UserFunctions(mContext);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					List<com.sollalin.evulgarisation.GettersAndSetters.Farmer> farmers=new ArrayList<com.sollalin.evulgarisation.GettersAndSetters.Farmer>();
					while(! cursor.isAfterLast()){
						com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer=gson.fromJson(cursor.getString(cursor.getColumnIndex("jsonString")),com.sollalin.evulgarisation.GettersAndSetters.Farmer.class);
						farmer.setLocalid(cursor.getLong(cursor.getColumnIndex("id")));
						farmer.setId(cursor.getInt(cursor.getColumnIndex("serverId")));
						// The exploitation link is taken from the exploitationID column rather
						// than from the stored JSON.
						farmer.setExploitationid(cursor.getInt(cursor.getColumnIndex("exploitationID")));
						// Each stored equipment entry is rebuilt as a new Equipment holding only
						// an id and a count: comodityid becomes equipmentid, and comodityfarmsize
						// is parsed into the count, so "3" gives 3 and a non-numeric size gives 0.
						List<com.sollalin.evulgarisation.GettersAndSetters.Equipment> equipmentArray = farmer.getEquipments();
						List<com.sollalin.evulgarisation.GettersAndSetters.Equipment> selectedEquipments=new ArrayList<com.sollalin.evulgarisation.GettersAndSetters.Equipment>();

                        for(com.sollalin.evulgarisation.GettersAndSetters.Equipment eq:equipmentArray){
                            com.sollalin.evulgarisation.GettersAndSetters.Equipment equipment=new com.sollalin.evulgarisation.GettersAndSetters.Equipment();
                            equipment.setEquipmentid(eq.getComodityid());
                            equipment.setEquipmentcount(convertInt(eq.getComodityfarmsize()));
                            selectedEquipments.add(equipment);
                        }

						farmer.setEquipments(selectedEquipments);
                        // Image URLs are blanked in the payload; the images themselves are sent
                        // separately by uploadImages.
                        farmer.setIdcardImageUrl("");
                        farmer.setImageurl("");
						farmers.add(farmer);
						cursor.moveToNext();
					}
					jsonString=gson.toJson(farmers);
				}else
					jsonString="";
				cursor.close();
				db.close();
			}catch(Exception e){
				e.printStackTrace();
				try{
					String stacktrace = Arrays.toString(e.getStackTrace()).replace(", ", "\n");
					String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/EVULGARISATION/ERROR";
					File errorFile = new File(path,"farmer_errormessage.txt");
					FileOutputStream fos=new FileOutputStream(errorFile);
					fos.write(stacktrace.getBytes());
					fos.close();
				}catch(Exception ex){}
			
				jsonString=null;
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			System.out.println("*************:  sync data "+jsonString);
			if(jsonString==null)
				showErrorMessage("Database error");
			else if(jsonString.contentEquals("")){//no data for sync
                // With no farmers left, the chain ends: success is broadcast and the pending image
                // uploads start.
                showSuccessToast();
                uploadImages();
			}else{
				Gson gson=new GsonBuilder().create();
				JsonArray jsonArray=gson.fromJson(jsonString, JsonArray.class);
				sendFarmer(jsonArray);
			}
		}
	}
	/**
	 * Posts a farmer batch to the server's farmer/sync endpoint. On status 1, the returned
	 * "farmers" array is applied with bulkUpdateFarmer, and a new SyncFarmer sends the next batch;
	 * the loop stops only once getUnsyncedFarmer returns no rows. Any other status broadcasts the
	 * server's message.
	 */
	private void sendFarmer(JsonArray jsonArray){
		if(new ConnectionDetector(mContext).isConnectingToInternet()){
			Builders.Any.F builder=Ion.with(mContext)
			.load("POST",new UserFunctions(mContext).getServerUrl()+"farmer/sync")
			.setJsonArrayBody(jsonArray);
			builder.asString().setCallback(new FutureCallback<String>(){

				@Override
				public void onCompleted(Exception exception, String jsonString) {
					try{
						// The exception is only logged; with no body, the null check below reports
						// the no-internet message.
						if(exception!=null){
							exception.printStackTrace();
							System.out.println("---------------------------------- error");
						}
						System.out.println("------------------------------- "+jsonString);
						if(jsonString!=null){
							JSONObject jobject=new JSONObject(jsonString);
							int status=jobject.getInt("status");
							String msg=jobject.getString("message");
							if(status==1){
								Database db=new Database(mContext);
								db.open();
								JSONArray array=jobject.getJSONArray("farmers");
								db.bulkUpdateFarmer(array);
								db.close();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
									new SyncFarmer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						    	}else{
						    		new SyncFarmer().execute();
						    	}
							}else
								showErrorMessage(msg);
						}else
							showErrorMessage(mContext.getResources().getString(R.string.no_internet));
					}catch(Exception e){
						// JSON parse errors and database errors in this callback also end in the
						// no-internet message.
						showErrorMessage(mContext.getResources().getString(R.string.no_internet));
						e.printStackTrace();
					}
				}
			});
		}else
			showErrorMessage(mContext.getResources().getString(R.string.no_internet));
	}
	/**
	 * Same flow as sendFarmer for exploitations: status 1 applies the returned "exploitations"
	 * array and starts another SyncData, and that repeat ends only when no unsynced exploitations
	 * remain.
	 */
	private void sendExploitation(JsonArray jsonArray){
		if(new ConnectionDetector(mContext).isConnectingToInternet()){
			System.out.println("**********************: "+jsonArray.toString());
			System.out.println(new UserFunctions(mContext).getServerUrl()+"exploitations/sync");
			Builders.Any.F builder=Ion.with(mContext)
			.load("POST",new UserFunctions(mContext).getServerUrl()+"exploitations/sync")
			.setJsonArrayBody(jsonArray);
			builder.asString().setCallback(new FutureCallback<String>(){

				@Override
				public void onCompleted(Exception exception, String jsonString) {
					try{
						if(exception!=null){
							exception.printStackTrace();
							System.out.println("---------------------------------- error");
						}
						System.out.println("------------------------------- "+jsonString);
						if(jsonString!=null){
							JSONObject jobject=new JSONObject(jsonString);
							int status=jobject.getInt("status");
							String msg=jobject.getString("message");
							if(status==1){
								Database db=new Database(mContext);
								db.open();
								JSONArray array=jobject.getJSONArray("exploitations");
								db.bulkUpdateExploitation(array);
								db.close();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		                    		new SyncData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                    	}else{
		                    		new SyncData().execute();
		                    	}
							}else
								showErrorMessage(msg);
						}else
							showErrorMessage(mContext.getResources().getString(R.string.no_internet));
					}catch(Exception e){
						showErrorMessage(mContext.getResources().getString(R.string.no_internet));
						e.printStackTrace();
					}
				}
			});
		}else
			showErrorMessage(mContext.getResources().getString(R.string.no_internet));
	}

    /**
     * Each unsynced farmer row has two photos, each with its own status column. A photo is
     * uploaded only when its status is 0 and its path names an existing regular file. The personal
     * photo goes to farmer/photo/personal/ and the id card to farmer/photo/idcard/, each with the
     * row's server id appended. Uploads are asynchronous, so the loop starts them all without
     * waiting.
     */
    private void uploadImages(){
        try{
            Database db=new Database(mContext);
            db.open();
            Cursor cursor=db.getUnsyncedFarmerImages();
            cursor.moveToFirst();
            // imageCount is the number of rows returned and is used only for the "out of" text in
            // the notifications.
            int imageCount=cursor.getCount();
            int counter=0;
            while( ! cursor.isAfterLast()){
                int imageStatus=cursor.getInt(cursor.getColumnIndex("imageStatus"));
                long id=cursor.getLong(cursor.getColumnIndex("id"));
                String serverId=cursor.getString(cursor.getColumnIndex("serverId"));
                if(imageStatus==0){
                    String fileString=cursor.getString(cursor.getColumnIndex("profileUrl"));
                    File file=new File(fileString);
                    if(file.isFile() && file.exists()){
                        sendImageToserver(mContext,file,id,"imageStatus",imageCount,counter,"farmer/photo/personal/"+serverId);
                        // counter numbers the uploads that were actually started: it is the
                        // notification id and, plus one, the index shown to the user.
                        counter++;
                    }
                }
                imageStatus=cursor.getInt(cursor.getColumnIndex("idStatus"));
                if(imageStatus==0){
                    String fileString=cursor.getString(cursor.getColumnIndex("idURl"));
                    File file=new File(fileString);
                    if(file.isFile() && file.exists()){
                        sendImageToserver(mContext,file,id,"idStatus",imageCount,counter,"farmer/photo/idcard/"+serverId);
                        counter++;
                    }
                }
                cursor.moveToNext();
            }
			cursor.close();
			db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	/**
	 * Uploads one file as a multipart part named "uploaded_file". Upload progress is shown in a
	 * notification with id errorId. A response with status 1 marks that photo column synced for
	 * the row and removes the notification.
	 */
	private void sendImageToserver(final Context context,File file,final long id,final String columnName,final int imageCount,final int errorId,String url){
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.image_upload))
                .setContentText("Uploading image "+(errorId+1)+" out of "+imageCount)
                .setSmallIcon(android.R.drawable.stat_sys_upload);
		String serverUrl=new UserFunctions(context).getServerUrl()+url;
		System.out.println("************************* url: "+serverUrl);
		Ion.with(context)
				.load(serverUrl)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                        // Byte counts are cast to int for the progress bar.
                        mBuilder.setProgress((int)total, (int)uploaded, false);
                        mNotifyManager.notify(errorId, mBuilder.build());
                    }
                })
				.setMultipartFile("uploaded_file", file)
				.asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        try{
							System.out.println("*********************// image syncing response:   "+jsonObject);
							// A null response, a missing status field, or any other error inside
							// this block jumps to the catch and leaves a failure notification.
							JSONObject jobject=new JSONObject(jsonObject.toString());
							int status=jobject.getInt("status");
							if(status==1){
								Database db=new Database(context);
								db.open();
								db.updateFarmerImageStatus(columnName, id);
								db.close();
								// The final text is posted and then cancelled, so a successful
								// upload leaves no notification behind.
								mBuilder.setContentText("Image uploaded")
								.setProgress(0,0,false);
                                mNotifyManager.notify(errorId, mBuilder.build());
								mNotifyManager.cancel(errorId);
							}else{
								// On failure, the notification stays visible, showing the
								// image_fail text followed by its number.
								mBuilder.setContentText(mContext.getString(R.string.image_fail)+" "+errorId)
								.setProgress(0, 0,false);
								mNotifyManager.notify(errorId, mBuilder.build());
							}

                        }catch (Exception e1){
							e1.printStackTrace();
							mBuilder.setContentText(mContext.getString(R.string.image_fail)+" "+errorId)
							.setProgress(0, 0,false);
							mNotifyManager.notify(errorId, mBuilder.build());
						}
                    }
                });
	}
	/**
	 * For each saved farmer row, the stored JSON is parsed, updateFarmerExploitation is applied,
	 * and two downloads start: the profile photo and then the id-card photo. errorId increases
	 * once per download, so row 1 uses notification ids 1 and 2 and row 2 uses 3 and 4.
	 */
	private void downLoadImages(){
		try{
			final Database db=new Database(mContext);
			db.open();
            Cursor cursor=db.getSavedServerUrl();
            cursor.moveToFirst();
			int errorId=1;//we define this so as to avoid duplication of notification identification
            while(! cursor.isAfterLast()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                Gson gson=new GsonBuilder().create();
                final com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer=gson.fromJson(cursor.getString(cursor.getColumnIndex("jsonString")), com.sollalin.evulgarisation.GettersAndSetters.Farmer.class);
				// The download callbacks open their own Database, because this one is closed once
				// the loop ends, possibly before the downloads finish.
				db.updateFarmerExploitation(id,farmer);


				//downloadImage profile data =personal image
				downloadImagesFromServer(farmer,mContext,id,"profileUrl",errorId);
				errorId++;

				//download id card images
				downloadImagesFromServer(farmer,mContext,id,"idURl",errorId);
				errorId++;
                cursor.moveToNext();
            }
			cursor.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Other components pick up error broadcasts by listening for the SYNC action with type
	 * "error"; the text travels in the "message" extra.
	 */
	private void showErrorMessage(String message){
		Intent intent=new Intent("com.sollalin.evulgarisation.SYNC");
		intent.putExtra("type", "error");
		intent.putExtra("message", message);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Comparing canonical paths resolves ".." and symbolic links. Appending the separator requires
	 * the file to sit strictly below the base, so a sibling folder such as EVULGARISATION_old
	 * fails the check. If either path cannot be resolved, the answer is false.
	 */
	private boolean isInsideFolder(File baseDir,File file){
		try{
			String base=baseDir.getCanonicalPath();
			String target=file.getCanonicalPath();
			return target.startsWith(base+File.separator);
		}catch(IOException e){
			return false;
		}
	}

	private void showSuccessToast(){
		Intent intent=new Intent("com.sollalin.evulgarisation.SYNC");
		// Listeners must match this exact type string, which differs from the "error" type.
		intent.putExtra("type", "succes");
		intent.putExtra("message", mContext.getString(R.string.data_sync));
		mContext.sendBroadcast(intent);
		
	}
	/**
	 * columnName chooses which farmer field supplies both the file name under EVULGARISATION and
	 * the suffix of the download URL. If neither name matches, both stay empty.
	 */
	private void downloadImagesFromServer(final com.sollalin.evulgarisation.GettersAndSetters.Farmer farmer,final Context context, final int table_id,final String columnName,final int errorId){
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		String url="";
        String fileName="";
		if(columnName=="profileUrl"){
			fileName=farmer.getImageurl();
			url=farmer.getImageurl();
		}
		else if(columnName=="idURl"){
			fileName=farmer.getIdcardImageUrl();
			url=farmer.getIdcardImageUrl();
		}
		String sdcard=Environment.getExternalStorageDirectory().getAbsolutePath();
		
		File baseDir=new File(sdcard+"/EVULGARISATION/");
		final File file=new File(sdcard+"/EVULGARISATION/"+fileName);
		// If the file would resolve outside the EVULGARISATION folder, nothing is downloaded. An
		// empty file name also stops here: the path resolves to the folder itself, which is not
		// strictly inside it.
		if(!isInsideFolder(baseDir,file)){
			return;
		}
		System.out.println("lllllllllaaaaassssmmm: http://203.0.113.10:8080/eextensionml/restapi/farmer/image/"+url);
		//code for showing notifications in status bar
        mBuilder.setContentTitle("Download Image")
                .setContentText("Downloading farmer image for "+farmer.getSurname()+" "+farmer.getOthernames())
                .setSmallIcon(android.R.drawable.stat_sys_download);
		
		// The request goes to the server's farmer/image/ path plus the same value used as the file
		// name; each progress event reposts the download notification.
		Builders.Any.B download = Ion.with(context)
        .load(new UserFunctions(mContext).getServerUrl()+"farmer/image/"+url)
        .progress(new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                mNotifyManager.notify(errorId, mBuilder.build());
                mBuilder.setProgress((int)total, (int)downloaded, false);
            }
        });
		// The response body is written to the target file. On success, its absolute path is stored
		// in the columnName column of row table_id, and the notification is cleared. Any error, a
		// null file, or an exception in the callback leaves an error notification visible.
		download.write(file)
        .setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                try{
					//store the local file path of the downloaded image
					Database db=new Database(context);
					db.open();
					
					if(e==null){
						if(file!=null){
							System.out.println("path: "+file.getAbsolutePath());
							db.updateFileUrl(columnName, table_id, file.getAbsolutePath());
							mBuilder.setContentText(context.getResources().getString(R.string.ableToDownload))
							.setProgress(0, 0, false);
							mNotifyManager.notify(errorId, mBuilder.build());
							mNotifyManager.cancel(errorId);
						}
						else{
							mBuilder.setContentText(context.getResources().getString(R.string.unableToDownload))
							.setProgress(0, 0, false);
							mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
							mNotifyManager.notify(errorId, mBuilder.build());
						}
					}else{
						mBuilder.setContentText(context.getResources().getString(R.string.unableToDownload))
						.setProgress(0, 0, false);
				        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
				        mNotifyManager.notify(errorId, mBuilder.build());
					}
					db.close();
                }catch (Exception e1){
					mBuilder.setContentText(context.getResources().getString(R.string.unableToDownload))
					.setProgress(0, 0, false);
			        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
			        mNotifyManager.notify(errorId, mBuilder.build());
				}
            }
        });
	}
}
