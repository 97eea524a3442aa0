package com.sollalin.evulgarisation;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() throws Exception {
        TestUtil.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main);
        Intent intent = new Intent(TestUtil.context(), Farmer.class).putExtra("id", 1L).putExtra("from", "new");
        Farmer farmer = Robolectric.buildActivity(Farmer.class, intent).setup().get();
        assertNotNull(farmer);
    }
}
