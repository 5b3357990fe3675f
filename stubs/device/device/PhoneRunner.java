package device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner of Phone and of every test: httpclient's org.apache.http classes are taken
 * from the class path (not android-all's old copies), and the stand-in servers stay outside the
 * sandbox so that one set of them serves every sandbox of the JVM.
 */
public class PhoneRunner extends RobolectricTestRunner {

	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("device.servers.")
				.build();
	}
}
