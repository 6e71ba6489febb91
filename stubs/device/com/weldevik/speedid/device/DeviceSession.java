// Device stand-in: the phone's part in the start command. Robolectric is the host; this session runs the app
// from its launcher activity and drives it by commands (see Device). Not a test: surefire does not pick it up.
package com.weldevik.speedid.device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceSession {

    @Test
    public void run() throws Exception {
        Device.start().session();
    }

    /** Entry of the start command: java ... DeviceSession [script] (no script: standard input). */
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("device.script", args[0]);
        Result result = JUnitCore.runClasses(DeviceSession.class);
        result.getFailures().forEach(f -> System.out.println("device stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
