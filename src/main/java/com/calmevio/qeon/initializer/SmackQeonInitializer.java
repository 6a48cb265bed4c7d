/*
 * Loads Smack providers from a classpath providers file during initialization; the null config URL
 * means no config file is read.
 */
package com.calmevio.qeon.initializer;

import org.jivesoftware.smack.initializer.UrlInitializer;

public class SmackQeonInitializer extends UrlInitializer {
    @Override
    protected String getProvidersUrl() {
        return "classpath:com.calmevio.qeon/smackqeon.providers";
    }

    @Override
    protected String getConfigUrl() {
        return null;
    }
}
