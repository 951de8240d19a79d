/*
 * Checks in one Robolectric test that every view-binding class of the app can inflate its layout,
 * using the layout inflater of a MainActivity that has been fully set up.
 */
package com.ralmelor.trackbarber

import com.ralmelor.trackbarber.databinding.ActivityBarberAuthBinding
import com.ralmelor.trackbarber.databinding.ActivityBarberDashboardBinding
import com.ralmelor.trackbarber.databinding.ActivityCustomerAuthBinding
import com.ralmelor.trackbarber.databinding.ActivityCustomerTrackBinding
import com.ralmelor.trackbarber.databinding.ActivityMainBinding
import com.ralmelor.trackbarber.databinding.DialogActiveCallBinding
import com.ralmelor.trackbarber.databinding.DialogAddCustomerBinding
import com.ralmelor.trackbarber.databinding.DialogRenewSubscriptionBinding
import com.ralmelor.trackbarber.databinding.ItemQueueBinding
import com.ralmelor.trackbarber.databinding.ItemQueueCustomerBinding
import com.ralmelor.trackbarber.databinding.ListItemQueueBinding
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies Android's framework classes and the app's resources, so the layouts inflate
 * on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    /** Each binding throws unless it finds every view it names, with its type, in the layout the app ships. */
    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        // setup() takes the activity through create, start and resume; its inflater serves every
        // binding below, under that activity's context and theme.
        val inflater = Robolectric.buildActivity(MainActivity::class.java).setup().get().layoutInflater
        // With no parent given, each layout inflates detached; the first binding that throws fails
        // the test and leaves the rest unchecked.
        ActivityMainBinding.inflate(inflater)
        ActivityBarberAuthBinding.inflate(inflater)
        ActivityBarberDashboardBinding.inflate(inflater)
        ActivityCustomerAuthBinding.inflate(inflater)
        ActivityCustomerTrackBinding.inflate(inflater)
        DialogActiveCallBinding.inflate(inflater)
        DialogAddCustomerBinding.inflate(inflater)
        DialogRenewSubscriptionBinding.inflate(inflater)
        ItemQueueBinding.inflate(inflater)
        ItemQueueCustomerBinding.inflate(inflater)
        ListItemQueueBinding.inflate(inflater)
    }
}
