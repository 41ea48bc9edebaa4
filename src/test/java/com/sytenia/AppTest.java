package com.sytenia;

import com.sytenia.host.ContactsProvider;
import com.sytenia.host.CustomerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app from its start against a fresh customer server stand-in and two contacts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CustomerServer server;

    @Before
    public void startHost() throws Exception {
        server = CustomerServer.start();
        ContactsProvider.clear();
        ContactsProvider.add(1, "Alice", "Martin", "+447700900456");
        ContactsProvider.add(2, "Bob", "Durand", "+33612345678");
    }

    @After
    public void stopHost() {
        server.stop();
    }
}
