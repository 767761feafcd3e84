/*
 * Stand-in for the board's init, as far as the screens need it: SystemService.start(NAME) starts
 * the board's service NAME, whose stand-in is stubs/NAME, in the background, as init does, with
 * its output going nowhere. A Robolectric shadow of the hidden class android.os.SystemService,
 * compiled with the tests and registered for every run in src/test/resources/robolectric.properties.
 */
package board;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.os.SystemService", isInAndroidSdk = false)
public class ShadowSystemService {

    @Implementation
    protected static void start(String name) throws IOException {
        // The real class only sets ctl.start for init; here NAME itself is run as a command.
        new ProcessBuilder(name).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
    }
}
