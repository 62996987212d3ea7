/*
 * Builds and parses upload packets: a fixed 32-byte header of nine fields, followed by an optional
 * body. toByteArray writes the header fields in declaration order through FormatTransfer.toLH and
 * appends the body. ByteToObject takes an already-read 32-byte header, decodes it with parseHead,
 * then pulls the body from the stream in chunks of up to 1024 bytes. parseHead stores each decoded
 * sid in the static sessionId, which every later constructor copies into its header.
 */
package com.evtenor.socket;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 上传文件专属包头，略有修改
 * 
 * 
 */
public class UploadFilePacket {
	
	private static final String TAG = "UploadFilePacket";
	
	protected Header header = new Header();
	/**
	 * 32 = two 2-byte fields plus seven 4-byte fields.
	 */
	private static int HEAD_LEN = 32;	//包头长度
	private byte[] body;	//包数据
	
	private static boolean receipt = false;
	
	/**
	 * Largest chunk ByteToObject requests in one read.
	 */
	private final static short byte_buffer = 1024;
	
	private static int sendTime = 0;
	
	private static int seq;
	
	/**
	 * Shared by all instances: parseHead writes it and the constructor reads it, so it is 0 until
	 * a header has been parsed.
	 */
	private static int sessionId;	//会话ID
	
	/**
	 * ver is always set to 0x0002, and sid is taken from the last parsed header.
	 */
	public UploadFilePacket(Short cmd){
		header.ver = 0x0002;
		header.cmd = cmd;
		header.sid = sessionId;
		header.len = HEAD_LEN;	//包头默认长度32，即包数据空
		header.seq = 0;
		header.ts = 0;
		header.via = 0;
		header.userId = 0;
		header.flags = 0;
	}
	
	public byte[] getBody() {
		return body;
	}
	public void setBody(byte[] body) {
		this.body = body;
		// The total length includes the header: a 100-byte body gives len 132. A null body throws
		// here after being stored, leaving len unchanged.
		header.len = body.length + HEAD_LEN;	//配置包总长度
	}
	
	public int getSid() {
		return header.sid;
	}
	public void setSid(int sid) {
		this.header.sid = sid;
	}
	

	public short getCmd()
	{
		return header.cmd;
	}

	/**
	 * 协议头 （ Header ）
	 * 
	 * 请求、响应、信令均使用统一的协议头结构，在协议头中必须携带信令协议号，请求序号，请求ID 等
	 * 字段，用于系统和终端的识别、校验和安全性考虑。
	 * 
	 * 32byte
	 */
	public class Header {
		public short ver;	//协议版本号
		public short cmd;	//命令ID
		public int sid;		//会话ID
		public int len;		//包头 + 包数据总长度
		public int seq;		//请求序号
		public int ts;		//预留字段
		public int via;		//预留字段
		public int userId;	//用户ID
		public int flags;	//标志位
	}
	
	public byte[] toByteArray()
			throws IOException {
		
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
		DataOutputStream dataOut=new DataOutputStream(bout);
		try { 
			byte[] ver = FormatTransfer.toLH(header.ver);	//2byte
			byte[] cmd = FormatTransfer.toLH(header.cmd);	//2byte
			byte[] sid = FormatTransfer.toLH(header.sid);	//4byte
			byte[] len = FormatTransfer.toLH(header.len);	//4byte
			byte[] seq = FormatTransfer.toLH(header.seq);	//4byte
			
			byte[] ts = FormatTransfer.toLH(header.ts);	//4byte
			byte[] via = FormatTransfer.toLH(header.via);	//4byte
			byte[] userId = FormatTransfer.toLH(header.userId);	//4byte
			byte[] flags = FormatTransfer.toLH(header.flags);	//4byte
			
			dataOut.write(ver);
			dataOut.write(cmd);
			dataOut.write(sid);
			dataOut.write(len);
			dataOut.write(seq);
			dataOut.write(ts);
			dataOut.write(via);
			dataOut.write(userId);
			dataOut.write(flags);
			// Without a body, only the 32 header bytes are written.
			if(null != body){
				dataOut.write(body);
			}
			dataOut.flush();
			return bout.toByteArray();
		} catch (IOException e) {
			// A write failure is logged and null is returned instead of an exception; the finally
			// block still closes both streams.
			Log.e(TAG, "包输出错误！");
			e.printStackTrace();
		} finally {
			dataOut.close();
			bout.close();
		}
		return null;
	}
	
	 public static UploadFilePacket ByteToObject(BufferedInputStream bufferedIn,
	                                   byte[] head) throws IOException
	 {
		ByteArrayInputStream bin=new ByteArrayInputStream(head);
		DataInputStream dataIn=new DataInputStream(bin);
		UploadFilePacket up = null;
		try{
			up = parseHead(head);
			
			// parseHead has already subtracted HEAD_LEN, so this is the body size alone; a header
			// len below 32 gives a negative value, which is rejected.
			int bodylen = up.header.len;
			
			if (bodylen < 0) {
				throw new IOException("invalid body length: " + bodylen);
			}
			byte[] bodyData;
			int count=0;
			byte[] body = new byte[byte_buffer];
			ByteArrayOutputStream bosBody = new ByteArrayOutputStream(Math.min(bodylen, byte_buffer));
			// While more than 1024 bytes remain, reads go into the 1024-byte buffer; then one read
			// uses a buffer of exactly the remainder, so no bytes past this packet are taken.
			// Example: a 2500-byte body is read until 1024 or fewer remain, then finished with
			// sized reads. End of stream stops the loop and keeps the bytes read so far.
			while(bodylen>0){
				if(bodylen>byte_buffer){
					count=bufferedIn.read(body);
					if(count<0){
						break;
					}
					bosBody.write(body,0,count);
					bodylen -= count;
				} else {
					byte[] getb = new byte[bodylen];
					count=bufferedIn.read(getb);
					if(count<0){
						break;
					}
					bosBody.write(getb, 0, count);
					bodylen -= count;
				}
			}
			bodyData =bosBody.toByteArray();
			
			up.body = bodyData;
			
		}catch (Exception e) {
			Log.e(TAG, "包解析错误！");
			e.printStackTrace();
			// IOExceptions pass through as they are; anything else, such as a head shorter than 32
			// bytes, is wrapped in one.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(e);
		} finally {
			dataIn.close();
			bin.close();
		}
		return up;
	}
	 
	 
	 public static UploadFilePacket parseHead(byte[] auth)
		{
			// Needs at least 32 bytes. The 4-byte scratch array is reused; for the two short
			// fields only its first two slots are written, and both come before any int is
			// decoded.
			byte[] bytes = new byte[4];
			
			bytes[0] = auth[0];
			bytes[1] = auth[1];
			short ver = FormatTransfer.lBytesToShort(bytes);
			
			bytes[0] = auth[2];
			bytes[1] = auth[3];
			short cmd = FormatTransfer.lBytesToShort(bytes);
			
			bytes[0] = auth[4];
			bytes[1] = auth[5];
			bytes[2] = auth[6];
			bytes[3] = auth[7];
			int sid = FormatTransfer.lBytesToInt(bytes);
			
			bytes[0] = auth[8];
			bytes[1] = auth[9];
			bytes[2] = auth[10];
			bytes[3] = auth[11];
			int len = FormatTransfer.lBytesToInt(bytes);
			
			bytes[0] = auth[12];
			bytes[1] = auth[13];
			bytes[2] = auth[14];
			bytes[3] = auth[15];
			int seq = FormatTransfer.lBytesToInt(bytes);
			
			bytes[0] = auth[16];
			bytes[1] = auth[17];
			bytes[2] = auth[18];
			bytes[3] = auth[19];
			int ts = FormatTransfer.lBytesToInt(bytes);
			
			bytes[0] = auth[20];
			bytes[1] = auth[21];
			bytes[2] = auth[22];
			bytes[3] = auth[23];
			int via = FormatTransfer.lBytesToInt(bytes);
			
			bytes[0] = auth[24];
			bytes[1] = auth[25];
			bytes[2] = auth[26];
			bytes[3] = auth[27];
			int userId = FormatTransfer.lBytesToInt(bytes);
			
			bytes[0] = auth[28];
			bytes[1] = auth[29];
			bytes[2] = auth[30];
			bytes[3] = auth[31];
			int flags = FormatTransfer.lBytesToInt(bytes);
			
			// Side effect: every UploadFilePacket built after this starts with this sid.
			sessionId = sid;
			Log.e("sessionId", sessionId+"");
			
			int bodyLen = len - HEAD_LEN;
			
			UploadFilePacket up = new UploadFilePacket(cmd);
			up.header.ver = ver;
			up.header.cmd = cmd;
			up.header.sid = sid;
			// Unlike the constructor and setBody, len here holds only the body length, which
			// ByteToObject relies on.
			up.header.len = bodyLen;
			up.header.seq = seq;
			up.header.ts = ts;
			up.header.via = via;
			up.header.userId = userId;
			up.header.flags = flags;
			
			return up;
			
		}
}
