/*
 * Static byte helpers: they read a stream or a file fully into memory, slice and wrap arrays, and
 * turn a List into a Base64 string of its Java serialization and back again.
 */
package com.evtenor.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class UploadFileUtil {

	/**
	 * Reads in 1024-byte chunks until read returns -1. It also closes the caller's stream, so that
	 * stream cannot be read again afterwards.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		  ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		  byte[] buffer = new byte[1024];
		  int len = 0;
		  while ((len = inStream.read(buffer)) != -1) {
		   outstream.write(buffer, 0, len);
		  }
		  byte[] data = outstream.toByteArray();
		  outstream.close();
		  inStream.close();
		  return data;
		 }
	
	/**
	 * Copies src[begin] through src[begin+count-1]; for example, begin 2 and count 3 give src[2],
	 * src[3] and src[4]. A range past the end of src throws ArrayIndexOutOfBoundsException, and a
	 * negative count throws NegativeArraySizeException.
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
		return bs;
	}
	
	
	/**
	 * Errors are only logged. A missing file yields an empty array and a read error yields the
	 * bytes read so far, so an empty result may also mean failure.
	 */
	public static byte[] readFile(String filePath){
		FileInputStream fis =null ;
		ByteArrayOutputStream bos=new ByteArrayOutputStream();  
	     try 
	     {  
	        fis = new FileInputStream(filePath);  
	        byte[] buffer = new byte[1024];  
	        int len;
	        while ((len = fis.read(buffer)) != -1)    
	         {    
	             bos.write(buffer, 0, len);  
	         }  
	         bos.close(); 
	         fis.close();    
	     }   
	     catch (FileNotFoundException e)   
	     {   
	         e.printStackTrace();   
	     }  
	     catch (IOException e)   
	     {   
	         e.printStackTrace();  
	     }  
	     return bos.toByteArray();  
	}
	
	public static final InputStream byte2Input(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}
	
	/**
	 * Every element must be Serializable, or writeObject throws NotSerializableException.
	 * Base64.DEFAULT wraps the text with line breaks, which the decode in String2SceneList
	 * accepts.
	 */
	public static String SceneList2String(List scene) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        ObjectOutputStream oos = new ObjectOutputStream(baos);  
        oos.writeObject(scene); // 将列表对象写入byte数组输出流中   
        String scenedata = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        return scenedata;
        
	}
	
	/**
	 * Reverses SceneList2String. The classes of the stored elements must be loadable here, or
	 * ClassNotFoundException is thrown.
	 */
	public static List String2SceneList(String str_sencelist)throws IOException,ClassNotFoundException{
		byte[] by = Base64.decode(str_sencelist.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(by);
		ObjectInputStream ois = new ObjectInputStream(bais);
	    List sceneList = (List)ois.readObject(); // 反序列化得到的对象   
	    ois.close();
	    return sceneList;  
	}
}
