/*
 * Single-method contract the Quartz job beans invoke once per trigger; it takes no input and
 * returns nothing.
 */
package com.ellenix.cfclient.schedule.service;

public interface IQuartzJobService {
    public void executeJob();
}
