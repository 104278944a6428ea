/* Stand-in for the missing class com.ellenix.cf.rt.resources.ResourceException: the exception the resource runner throws, written from its callers. */
package com.ellenix.cf.rt.resources;

public class ResourceException extends Exception {

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
