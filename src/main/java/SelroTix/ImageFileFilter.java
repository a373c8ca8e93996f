package SelroTix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ImageFileFilter extends FileFilter
{
	/**
	 * Directories are accepted so the chooser can still navigate. Lists the image files that
	 * Toolkit.getImage reads.
	 */
	public boolean accept(File f)
	{
		String n = f.getName().toLowerCase();
		return (n.endsWith(".jpg")||n.endsWith(".jpeg")||n.endsWith(".gif")||n.endsWith(".png")||f.isDirectory());
	}
	public String getDescription()
	{	return MainFrame.msgs.getString("ImageFileFilter.Description");
	}
}
