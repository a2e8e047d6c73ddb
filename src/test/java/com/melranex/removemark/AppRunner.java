/*
 * Robolectric test runner that starts from the default sandbox class-loader setup and adds
 * exclusions. The listed packages are then loaded by the ordinary class loader instead of being
 * instrumented per test.
 */
package com.melranex.removemark;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Keeps OpenCV's Java classes out of the sandbox: its JNI library binds to one class loader only. */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Each prefix ends with a dot, so an exclusion covers that package and its subpackages
        // only; org.opencv packages not listed here are still loaded inside the sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.bytedeco.")
                .doNotAcquirePackage("org.opencv.core.")
                .doNotAcquirePackage("org.opencv.imgproc.")
                .doNotAcquirePackage("org.opencv.imgcodecs.")
                .doNotAcquirePackage("org.opencv.photo.")
                .doNotAcquirePackage("org.opencv.utils.")
                .build();
    }
}
