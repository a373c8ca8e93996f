package SelroTix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class Log 
{
	/**
	 * FileWriter to open the log file in
	 */
	private static FileWriter fw = null;
	
	/**
	 * BufferedWriter providing a buffer for the FileWriter
	 */
	private static BufferedWriter bw = null;
	
	/**
	 * PrintWriter providing the ability to write in a fancy fashion into the log file
	 */
	private static PrintWriter out = null;
	
	private static Log instance = new Log();
	
	public static Log getInstance()
	{
		return instance;
	}
	
	private Log()
	{
		// Logging is on only if SelroTixLog.txt already exists in the working directory. Otherwise
		// out stays null and log() drops every message.
		if(new File("./SelroTixLog.txt").exists())
		{
			try 
			{
				fw = new FileWriter("SelroTixLog.txt",true);
				bw = new BufferedWriter(fw);
				out = new PrintWriter(bw);
	
				// Closing the writers at exit flushes lines still held in the buffer.
				Runtime.getRuntime().addShutdownHook(new Thread(()->
				{
					try
					{
						bw.close();
						fw.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}					
				}));
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized String getPrefix(Object o)
	{
		// get current time and date
		Date d = new Date();
		String s = "";
		s += DateFormat.getDateInstance().format(d);
		s += " ";
		s += DateFormat.getTimeInstance().format(d);

		// add milliseconds
		long milli = d.getTime() % 1000;

		// Pads milliseconds to three digits, e.g. 7 gives ".007".
		s += "." + milli / 100 + (milli / 10) % 10 + milli % 10;

		// o must not be null, or toString throws NullPointerException.
		s += " : " + o.toString() + " : ";

		return s;
	}

	
	public static synchronized void log(String message)
	{
		if(out != null)
		{
			out.println(message);
		}
	}
}
