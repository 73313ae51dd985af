/*
 * Publishes the active Spring profiles over JMX as a profiles attribute on this object, then
 * registers it with the platform MBean server under the environment name. setEnvironment must run
 * before setMbean, because reading the profiles needs the injected Environment. Any failure is
 * only logged at debug level.
 */
package lena.embed.boot.mbean;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import lena.embed.core.mbean.LenaMBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Dependency Injection and Creation of MBean
 *
 */
@Configuration
public class InfoMbean extends LenaMBean implements EnvironmentAware {
	private static final Log logger = LogFactory.getLog(InfoMbean.class);
	
	private Environment environment;
	
	public void setProfiles() {
		String profilesStr="";
		String[] profiles = environment.getActiveProfiles();
		for (String profile : profiles) {
			// Joins the profiles with commas and no leading separator, so the profiles dev then db
			// give dev,db.
			profilesStr +=(profilesStr.length()==0?"" : ",") + profile;
		}
		try {
			Attribute attr = new Attribute("profiles", profilesStr);
			this.setAttribute(attr);
		} catch (Exception e) {
			logger.debug("ERROR setProfiles"+e.getMessage());
		}
	}

	@Bean
	public void setMbean() {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();  
		try {
			setProfiles();
			// Registering under a name that is already taken throws, and the exception is only
			// logged, so the earlier registration stays in place.
			ObjectName info = new ObjectName("Lena:type=boot,name=environment");  
	        server.registerMBean(this, info);  
		} catch (Exception e) {
			logger.debug("ERROR setMbean"+e.getMessage());
		}
	}
 
	@Override
	public void setEnvironment(Environment environment) {
		 this.environment = environment;
		
	}  
}
