package com.ibm.ecm.extension;

/**
 * Stand-in for the callbacks that IBM Content Navigator hands to a plug-in service. The services of
 * this project call none of them, so the stand-in holds nothing.
 */
public class PluginServiceCallbacks {
}
