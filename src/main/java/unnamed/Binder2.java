package unnamed;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.model.Res;

/**
 * Static helpers shared by the services: argument checks, and the names and values shown for
 * Cling model objects.
 */
public final class Binder2 {

    /**
     * Same as Checks.checkTrue.
     */
    public static void checkTrue(String arg, boolean condition) {
        Checks.checkTrue(arg, condition);
    }

    /**
     * Throws a ComparisonError when the two values differ.
     */
    public static void checkEquals(int expected, int actual) {
        Asserts.equal(expected, actual);
    }

    /**
     * Same as Checks.checkNotNull.
     */
    public static void verify(String arg, Object checked) {
        Checks.checkNotNull(arg, checked);
    }

    /**
     * Throws an AssertError when the value is null.
     */
    public static void assertNotNull(String arg, Object checked) {
        Asserts.notNull(arg, checked);
    }

    /**
     * The node a browse step stands on must not be null.
     */
    public static void node(String arg, Object node) {
        Checks.checkNotNull(arg, node);
    }

    /**
     * The renderer being bound must not be null.
     */
    public static void bind(String arg, Object renderer) {
        Checks.checkNotNull(arg, renderer);
    }

    /**
     * A rebind must change the renderer.
     */
    public static void rebind(Object oldRenderer, Object newRenderer) {
        Checks.checkTrue("oldRenderer != newRenderer", oldRenderer != newRenderer);
    }

    /**
     * Marks a branch that must never be reached.
     */
    public static void fail(String message) {
        throw new InternalException(message);
    }

    /**
     * Line used in the logs for a device: its friendly name, then Cling's display string.
     */
    public static String describe(Device device) {
        return deviceName(device) + " (" + device.getDisplayString() + ")";
    }

    /**
     * The name a renderer is shown under: the device's friendly name.
     */
    public static String deviceName(Device device) {
        return device.getDetails().getFriendlyName();
    }

    /**
     * The name a media server is shown under: the friendly name of the device owning the service.
     */
    public static String getDisplayName(RemoteService service) {
        return deviceName(service.getDevice());
    }

    /**
     * The fourth field of the resource's protocol info; "*" when the server gives none.
     */
    public static String getEncoding(Res res) {
        return res.getProtocolInfo().getAdditionalInfo();
    }
}
