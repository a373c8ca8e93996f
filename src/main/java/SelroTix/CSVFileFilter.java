/*
 * Lets a Swing file chooser show directories and files ending in lowercase ".csv", with a
 * localized description.
 */
package SelroTix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class CSVFileFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return (f.getName().endsWith(".csv")||f.isDirectory());
	}
	public String getDescription()
	{	return MainFrame.msgs.getString("CSVFileFilter.Description");
	}
}
