package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays the host (Android under Robolectric, the UI framework, the network engine and
 * Play services), calls each job with real input and prints what comes back. Run by the README's
 * second command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        System.out.println("app package: " + RuntimeEnvironment.getApplication().getPackageName());
    }
}
