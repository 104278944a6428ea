/* Stand-in for the missing framework class com.ellenix.cf.process.ProcessCheck: base class of workflow step applications; its subclasses call none of its members. */
package com.ellenix.cf.process;

public abstract class ProcessCheck {
}
