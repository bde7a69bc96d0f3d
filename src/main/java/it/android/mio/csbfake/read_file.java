/*
 * Shows an HTML help page. onCreate takes a raw resource name from the "filename" extra, read_file
 * loads that resource as UTF-8 text, and the WebView renders it. read_dialog separately reads a
 * text file from assets for use in dialogs.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class read_file extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guida);
        
        Intent intent =this.getIntent();
        String filename=intent.getStringExtra("filename");
        
        String buffer;
        buffer=read_file(this,filename);
        
        WebView wv=(WebView)findViewById(R.id.WebView01);
        wv.loadData(buffer, "text/html", "utf-8");
       
    }
    
    /**
     * Finds the raw resource by name at runtime through getIdentifier. It returns null when no
     * resource has that name or reading fails. Lines are joined without their line breaks.
     */
    public String read_file(Context context, String filename)
    {
    	String buffer = null;
    	try {
    	String package_name = context.getApplicationContext().getPackageName();
    	Resources resource = context.getApplicationContext().getResources();
    	
    	int name_resource_id = resource.getIdentifier(filename, "raw", package_name);
    	if(name_resource_id!=0)
    	{
    	InputStream fileInputStream = resource.openRawResource(name_resource_id);
    	
    	BufferedReader  buff_reader=new BufferedReader(new  InputStreamReader(fileInputStream,"UTF-8"));
    	String line;
    	StringBuffer  buffer_strip=new StringBuffer();
    	while ((line  = buff_reader.readLine())!= null) { 
    	    buffer_strip.append(line); 
    	  }
    	buff_reader.close();
    	buffer=buffer_strip.toString();
    	} 
    	}
    	catch(IOException ioe){
    	
    	}
    	return buffer;
    }
    
    /**
     * Keeps line breaks by appending "\n" after each line, and returns an empty string on any
     * IOException.
     */
    public static CharSequence read_dialog(Context context,String file){
	    BufferedReader in=null;
	    String s;
	    try{
	        in=new BufferedReader(new InputStreamReader(context.getAssets()
	                .open(file)));
	        StringBuilder buffer=new StringBuilder();
	        while((s=in.readLine())!=null)  buffer.append(s+"\n" );
	        in.close();
	        return buffer;
	    }catch(IOException e){
	        return "";
	    }
	}
}
