/*
 * Lets a Swing file chooser show directories, so the user can navigate, and files whose names end
 * in ".saf" (the match is case-sensitive). The description text comes from MainFrame.msgs.
 */
package SelroTix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//############################################################
// SelroTixFileFilter
//############################################################
class SelroTixFileFilter extends FileFilter {
    public boolean accept(final File f) {
        return (f.getName().endsWith(".saf") || f.isDirectory());
    }


    public String getDescription() {
        return MainFrame.msgs.getString("SelroTixFileFilter.Description");
    }
}
