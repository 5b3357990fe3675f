// Part of the device stand-in: the Robolectric runner of Phone and of every test.
package device;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The Robolectric runner of Phone and of every test: httpclient's org.apache.http classes are taken
 * from the class path (not android-all's old copies), and the stand-in servers stay outside the
 * sandbox so that one set of them serves every sandbox of the JVM. Each test begins as a new
 * process of the app (Phone.freshProcess).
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

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		// A direct call would reset the runner's copy of Phone, not the sandbox's.
		sandbox.bootstrappedClass(Phone.class).getMethod("freshProcess").invoke(null);
	}
}
