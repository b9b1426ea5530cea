package com.fenneLin.dynamicload.internal;

import android.content.Intent;

/**
 * DLIntent stores information about which plugin and which activity to launch. It inherits from Intent.
 *
 */
public class DLIntent extends Intent {
	private String mPluginPackage;
	private String mPluginClass;

	public DLIntent() {
		super();
	}

	/**
	 * Copies the whole intent, but only the component's class name becomes the plugin class. The
	 * plugin package stays null until setPluginPackage is called.
	 */
	public DLIntent(Intent o) {
		super(o);
		if (o.getComponent() != null) {
			mPluginClass = o.getComponent().getClassName();
		}
	}

	public DLIntent(String pluginPackage, String className) {
		super();
		this.mPluginPackage = pluginPackage;
		this.mPluginClass = className;
	}

	public DLIntent(String pluginPackage, Class<?> cls) {
		super();
		this.mPluginPackage = pluginPackage;
		this.mPluginClass = cls.getName();
	}

	/**
	 * The plugin class stays null until setPluginClass is called.
	 */
	public DLIntent(String pluginPackage) {
		super();
		this.mPluginPackage = pluginPackage;
	}

	public String getPluginClass() {
		return mPluginClass;
	}

	public String getPluginPackage() {
		return mPluginPackage;
	}

	public void setPluginClass(Class<?> cls) {
		this.mPluginClass = cls.getName();
	}

	/**
	 * Set the name of the plugin class in the plugin APK to be launched.
	 * 
	 * @param className
	 *            name of the class name
	 */
	public void setPluginClass(String className) {
		this.mPluginClass = className;
	}

	/**
	 * Set the name of the plugin package, which this DLIntent will be
	 * delivered to.
	 * 
	 * @param packageName
	 *            name of the plugin package
	 */
	public void setPluginPackage(String packageName) {
		this.mPluginPackage = packageName;
	}
}
