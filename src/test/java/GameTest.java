/*
 * Starts GameMidlet in MicroEmulator, as the game runs, then runs each job's test body from Jobs,
 * loaded through the emulator's MIDletClassLoader so that it uses the classes the game uses.
 */
import java.lang.reflect.InvocationTargetException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

public final class GameTest
{
    /**
     * Holds the Jobs instance that the emulator's class loader made. It is kept as Object and
     * called only through reflection, so it never needs a cast to the Jobs class that this test's
     * own loader sees.
     */
    private static Object jobs;
    
    @BeforeClass
    public static void startEmulator() throws Exception
    {
        // Starts the emulator headless with record stores kept in memory, and runs GameMidlet.
        // This must come before the load below, because that load goes through the emulator's
        // class loader.
        Headless.main(new String[] {"--rms", "memory", "GameMidlet"});
        jobs = MIDletResourceLoader.classLoader.loadClass("Jobs").newInstance();
    }
    
    private static void run(String job) throws Throwable
    {
        try
        {
            // getMethod finds the public no-argument method whose name is the job, and invoke
            // calls it on the shared instance.
            jobs.getClass().getMethod(job).invoke(jobs);
        }
        catch (InvocationTargetException exception)
        {
            // Reflection wraps anything the test body throws in InvocationTargetException.
            // Rethrowing the cause lets JUnit report the original assertion failure.
            throw exception.getCause();
        }
    }
    
    /**
     * Each test's string must match a public method name in Jobs exactly, or getMethod throws
     * NoSuchMethodException.
     */
    @Test public void start() throws Throwable { run("start"); }
    @Test public void spriteLoad() throws Throwable { run("spriteLoad"); }
    @Test public void withFrames() throws Throwable { run("withFrames"); }
    @Test public void draw() throws Throwable { run("draw"); }
    @Test public void drawAnchorsFramesAndClip() throws Throwable { run("drawAnchorsFramesAndClip"); }
    @Test public void size() throws Throwable { run("size"); }
    @Test public void soundLoad() throws Throwable { run("soundLoad"); }
    @Test public void soundLoadOtherFormatsAndMissingFile() throws Throwable { run("soundLoadOtherFormatsAndMissingFile"); }
    @Test public void playAndStop() throws Throwable { run("playAndStop"); }
    @Test public void endOfMedia() throws Throwable { run("endOfMedia"); }
    @Test public void setVolume() throws Throwable { run("setVolume"); }
    @Test public void release() throws Throwable { run("release"); }
    @Test public void vibrate() throws Throwable { run("vibrate"); }
}
