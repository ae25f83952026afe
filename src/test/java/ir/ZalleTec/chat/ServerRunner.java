/*
 * Runs tests under Robolectric while changing only how each test method's sandbox class loader is
 * configured.
 */
package ir.ZalleTec.chat;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Keeps the stub server (and so Jetty) out of Robolectric's sandbox class loader.
public class ServerRunner extends RobolectricTestRunner {

    public ServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for this method and adds one rule, so
        // classes in the stubserver package load from the parent class loader rather than being
        // instrumented.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }
}
