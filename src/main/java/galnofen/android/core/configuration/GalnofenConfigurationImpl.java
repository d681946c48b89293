/*
 * Supplies configuration values from an Android Context. The metadata Bundle and the bundle
 * configuration string are read from the superclass on first access and then cached. A missing
 * metadata Bundle becomes an empty one, so callers never get null from getMetadata. Extra API
 * params are simply held as given to the constructor or setter.
 */
package galnofen.android.core.configuration;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

public class GalnofenConfigurationImpl extends ContextMetadataConfiguration {
	private Context context;
	private Bundle metadata;
	/**
	 * Null means not loaded yet, so the next getBundleConfiguration asks the superclass.
	 */
	private AtomicReference<String> bundleConfiguration;
	private String extraApiParams;
	
	public GalnofenConfigurationImpl(Context context, String extraApiParams) {
		this(context);
		this.extraApiParams = extraApiParams;
	}
	
	public GalnofenConfigurationImpl(Context context) {
		this.context = context;
		bundleConfiguration = new AtomicReference<String>();
	}
	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	public Bundle getMetadata() {
		// Once a Bundle is cached, the superclass is not consulted again.
		if (metadata == null) {
			metadata = super.getMetadata();
			if (metadata == null)
				metadata = new Bundle();
		}
		return metadata;
	}

	/**
	 * A non-null value overrides the superclass value; passing null makes the next read reload it.
	 */
	public void setBundleConfiguration(String bundleConfiguration) {
		this.bundleConfiguration.set(bundleConfiguration);
	}

	@Override
	public String getBundleConfiguration() {
		// If the superclass also returns null, the lookup repeats on every call.
		if (bundleConfiguration.get() == null) {
			bundleConfiguration.set(super.getBundleConfiguration());
		}
		return bundleConfiguration.get();
	}

	@Override
	public String getExtraApiParams() {
		return extraApiParams;
	}
	
	public void setExtraApiParams(String extraApiParams) {
		this.extraApiParams = extraApiParams;
	}
}
