/*
 * Mutable holder for the MIDlet title, icon, class name and launcher class name.
 */
package com.telbelia.j2em.standalone;

final class MidletInfo {

    public String title;
    public String icon;
    public String name;
    public String launcher;
}
