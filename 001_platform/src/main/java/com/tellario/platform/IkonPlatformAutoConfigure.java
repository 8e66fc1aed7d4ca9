package com.tellario.platform;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

/**
 * Spring Boot auto-configuration that scans com.tellario.platform, so its components, such as
 * EmailSender, get registered.
 */
@AutoConfiguration
@ComponentScan(basePackages = { "com.tellario.platform" })
public class IkonPlatformAutoConfigure {

}
