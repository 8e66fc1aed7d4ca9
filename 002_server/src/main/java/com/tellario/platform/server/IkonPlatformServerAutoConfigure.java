package com.tellario.platform.server;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

/**
 * Loading this auto-configuration registers every component found under com.tellario.platform.server.
 */
@AutoConfiguration
@ComponentScan("com.tellario.platform.server")
public class IkonPlatformServerAutoConfigure {

}
