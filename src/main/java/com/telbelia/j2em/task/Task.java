/*
 * Marker type for work that TaskQueue stores and runs later; it adds nothing to Runnable.
 */
package com.telbelia.j2em.task;

public interface Task extends Runnable {

}
