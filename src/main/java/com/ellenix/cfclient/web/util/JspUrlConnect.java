/*
 * Sends a parameter string to a URL and returns the response body as bytes. The body is either
 * read raw or decoded as cp949 text and re-encoded with the platform charset. procConnect takes
 * the target URL and request body from the map keys jspUrl and param. A caught I/O failure ends
 * the work, and the method returns whatever bufferResult holds by then, which is null if reading
 * had not begun. main is a local harness that prints one response.
 */
package com.ellenix.cfclient.web.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;

import jspeed.base.util.StringHelper;

public class JspUrlConnect {
 /**
  * Sends an empty parameter to a local test page in binary mode. It prints the decoded result, or
  * No Content when procConnect returns null.
  */
 public static void main(String[] args)
 {
  String jspUrl = "";
  JspUrlConnect connect = new JspUrlConnect();
  HashMap map = new HashMap();
  try
  {
   jspUrl = "http://localhost:9093/test/getInsertQuery.jsp";
   map.put("jspUrl", jspUrl);
   
   byte[] result = connect.procConnect(map, true);
   if(result != null)
   {
    System.out.println(new String(result));
   }
   else
   {
    System.out.println("No Content");
   }   
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }
 
 public byte[] procConnect(HashMap map, boolean bBinary) throws MalformedURLException
 {
  URL url = null;
  URLConnection uc = null;
  OutputStream outStream = null;
  InputStream inStream = null;
  BufferedInputStream bufInStream = null;
  Writer writer = null;
  Reader reader = null;
  BufferedReader buf = null;
  byte[] bufferResult = null;
  
  StringBuffer sb = new StringBuffer();
  // A missing jspUrl becomes an empty string. new URL then throws MalformedURLException, which is
  // an IOException, so the catch below handles it and null is returned.
  String jspUrl = StringHelper.evl(map.get("jspUrl"), "");
  String param = StringHelper.evl(map.get("param"), "");
  
  String charset = "utf-8";
  
  int nReadSize = 0;
  int bufferOffset = 0;
  int bufferCapacity = 0;
  
  
  try
  {
   url = new URL(jspUrl);
   uc = url.openConnection();
   // Enabling output makes the connection send a request body, which for HTTP turns the request
   // into a POST.
   uc.setDoOutput(true);
   uc.setDoInput(true);
   uc.setRequestProperty("Accept", "*/*");
   uc.setRequestProperty("Accept-Charset", charset);
   uc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; i-NavFourF; .NET CLR 1.1.4322)");
   outStream = uc.getOutputStream();
   // The writer encodes param with the platform default charset, whatever Accept-Charset
   // announces.
   writer = new OutputStreamWriter(outStream);
    
      System.out.println("----------------------------------");
   System.out.println("param : " + param);
      System.out.println("----------------------------------");
      
   writer.write(param);
   writer.flush();
   // The body must be written and closed before getInputStream, which sends the request and reads
   // the response. Nulling the references stops finally from closing them a second time.
   writer.close(); 
   outStream.close();
   writer = null;
   outStream = null;
   
   inStream = uc.getInputStream();
   
   if(bBinary)
   {
    bufInStream = new BufferedInputStream(inStream);
    
    // available() only estimates the bytes ready now. Adding one keeps the capacity above zero, so
    // the first read always has room.
    bufferCapacity = bufInStream.available() + 1;
    System.out.println("--------------------------------------");
       System.out.println("[binary] \ucd08\uae30\ubc84\ud37c\uc0ac\uc774\uc988 = " + bufferCapacity);
       bufferResult = new byte[bufferCapacity];
    
    // 읽는 중 버퍼가 차면 두 배로 확장
    while((nReadSize = bufInStream.read(bufferResult, bufferOffset, (bufferCapacity - bufferOffset))) != -1)
    {
     bufferOffset += nReadSize;
     
     System.out.println("[binary] nReadSize = " + nReadSize + "/ bufferOffset = " + bufferOffset);
     
     // A full buffer doubles and keeps the bytes read so far. For example, capacity 1 filled by
     // one byte becomes 2, then 4, and so on as reads continue.
     if(bufferOffset >= bufferCapacity)
     {
      System.out.println("[binary] \ubc84\ud37c\ud655\uc7a5 bufferSize = bufferCapacity " + bufferOffset + " = " + bufferCapacity);
      bufferCapacity *= 2;
      byte[] newBuffer = new byte[bufferCapacity];
      System.arraycopy(bufferResult, 0, newBuffer, 0, bufferOffset);
      bufferResult = newBuffer;
     }
    }
    // Trims spare capacity so the array length equals the number of bytes received.
    bufferResult = Arrays.copyOf(bufferResult, bufferOffset);
    System.out.println("[binary] \ucd5c\uc885 \uc77d\uc740 \uc0ac\uc774\uc988 = " + bufferResult.length);
    System.out.println("--------------------------------------");
   }
   else
   {
    // Text mode decodes as cp949 one char at a time, then getBytes re-encodes with the platform
    // default charset. The returned bytes can therefore differ from the bytes on the wire.
    reader = new InputStreamReader(inStream, "cp949");
    buf = new BufferedReader(reader);
    while((nReadSize = buf.read()) != -1)
    {
     sb.append((char) nReadSize);
    }
    bufferResult = sb.toString().getBytes();
   }
  }
  catch (ConnectException e)
  {
   sb = null;
   sb = new StringBuffer();
   // The error text goes into the local buffer only. The returned value stays as it was.
   sb.append("CONNECT | " + e.toString());
  }
  catch (SocketException e)
  {
   sb = null;
   sb = new StringBuffer();
   sb.append(e.toString());
  }
  catch (IOException e)
  {
   sb = null;
   sb = new StringBuffer();
   sb.append(e.toString());
  }
  finally
  {
   // Errors while closing are only printed and do not change the returned value.
   try
   {
    if(writer != null)
    {
     writer.close();
     writer = null;
    }
    if(outStream != null)
    {
     outStream.close();
     outStream = null;
    }
    if(inStream != null)
    {
     inStream.close();
     inStream = null;
    }
    if(reader != null)
    {
     reader.close();
     reader = null;
    }
    if(buf != null)
    {
     buf.close();
     buf = null;
    }
    if(bufInStream != null)
    {
     bufInStream.close();
     bufInStream = null;
    }
   }
   catch (IOException e)
   {
    e.printStackTrace();
   }
  }
  return bufferResult;
 }
}
