// Stands in for db4o's com.db4o.config.EmbeddedConfiguration (db4o is not served): the settings
// given to Db4oEmbedded.openFile.
package com.db4o.config;

public class EmbeddedConfiguration {
    private final CommonConfiguration common = new CommonConfiguration();

    public CommonConfiguration common() {
        return common;
    }
}
