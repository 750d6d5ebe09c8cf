package app.core;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import game.scene.GameEngine;

public final class OrderClient implements Runnable {

    public static boolean ordered = false;

    private int responseCode;

    private String requestBody;

    private String responseText;

    private String lastResponse;

    public boolean active;

    public final void start2() {
        Thread th = new Thread(this);
        th.start();
    }

    private static int parseInt(String s1) {
        return Integer.valueOf(s1).intValue();
    }

    public final String getResponse() {
        return this.responseText;
    }

    public final void addParam(String key, String val) {
        if (!this.requestBody.equals("")) {
            this.requestBody += "&";
        }
        this.requestBody += key + "=" + val;
    }

    public final void clearParams() {
        this.requestBody = "";
    }

    public final synchronized void run() {
        this.responseText = "";
        byte[] buffer = null;
        HttpConnection httpConnection = null;
        DataOutputStream outStream = null;
        InputStream inStream = null;
        int ln;
        try {
            String url = System.getProperty("order.url");
            if (url == null) url = "http://10.0.0.172:80/bizcontrol/OrderSingleGame";
            httpConnection = (HttpConnection) Connector.open(url);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("X-Online-Host",
                    "wap.order.example");
            httpConnection.setRequestProperty("Accept", "*/*");
            httpConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            String sb = this.requestBody.toString();
            buffer = sb.getBytes();
            httpConnection.setRequestProperty("Content-Length", Integer
                    .toString(buffer.length));
            outStream = httpConnection.openDataOutputStream();
            outStream.write(buffer);
            outStream.close();
            this.responseCode = httpConnection.getResponseCode();
            if (this.responseCode == 200) {
            	inStream = httpConnection.openInputStream();
            	ln = (int) httpConnection.getLength();
            	if (ln > 0) {
            		buffer = new byte[ln];
            		inStream.read(buffer);
            		String str = new String(buffer);
            		this.responseText = str;
            	}
            } else
          	this.responseText = "1";
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
            this.responseCode = -1;
            this.responseText = "2";
        } finally {
            try {
                if (httpConnection != null)
                    httpConnection.close();
                if (outStream != null)
                    outStream.close();
                if (inStream != null)
                    inStream.close();
            } catch (Exception ex) {
            }
        }
        lastResponse = this.responseText;
        try {
        	int startIndex = this.responseText.indexOf("hRet=") + 5;
         
        	String hRet = responseText.substring(startIndex);
        	// The status code runs from "status=" up to the next carriage return
        	String subString = responseText.substring(responseText.indexOf("status=") + 7);
        	String end = subString.substring(0, subString.indexOf("\r"));
	        end = end.trim();
	    	if (end.trim().equals("1300")) {   
	    		this.active=false;
	    		OrderClient.ordered = true;
	    		this.responseText = "您已购买成功，本次激活扣费12元,请继续游戏。（状态码：1300）";
	      
	    	}else if(end.trim().equals("1301")) {   
	    		OrderClient.ordered = true;
	    		this.active=true;
	    		this.responseText = "激活成功，本次激活不扣费，请继续游戏。（状态码：1301）";
	      
	    	}else if(end.trim().equals("1312")) {   
	    		OrderClient.ordered = false;
	    		this.responseText = "用户请求消费业务所属的套餐不存在订购关系（状态码：1312）";
	      
	    	}else if(end.trim().equals("1316")) {   
	    		OrderClient.ordered = false;
	    		this.responseText = "用户不存在该套餐订购关系（状态码：1316）";
	      
	    	}else if (end.trim().equals("115")) {
	          OrderClient.ordered = false;
	          this.responseText = "您还没有订购本业务，请先订购（状态码：115）";
	    	}else if (end.trim().equals("118")) {
	          OrderClient.ordered = false;
	          this.responseText = "您已经订购本业务（状态码：118）";
	    	}else if (end.trim().equals("139")) {
	          OrderClient.ordered = false;
	          this.responseText = "您的手机号码无法使用本业务（状态码：139）";
	    	}else if (end.trim().equals("140")) {
	          OrderClient.ordered = false;
	          this.responseText = "您没有点播本业务（状态码：140）";
	    	}else if (end.trim().equals("141")) {
	          OrderClient.ordered = false;
	          this.responseText = "您的手机号码无法使用本业务（状态码：141）";
	    	}else if (end.trim().equals("1832")) {
	          OrderClient.ordered = false;
	          this.responseText = "此业务未上线，敬请期待（状态码：1832）";
	    	}else if (end.trim().equals("1836")) {
	          OrderClient.ordered = false;
	          this.responseText = "此业务代测试（状态码：1836）";
	    	}else if (end.trim().equals("1874")) {
	          OrderClient.ordered = false;
	          this.responseText = "您的手机号码无法使用本业务（状态码：1874）";
	    	}else if (end.trim().equals("1875")) {
	          OrderClient.ordered = false;
	          this.responseText = "无法获取您的手机号，请稍候再试（状态码：1875）";
	    	}else if (end.trim().equals("1877")) {
	          OrderClient.ordered = false;
	          this.responseText = "请使用手机访问（状态码：1877）";
	    	}else if (parseInt(end) >= 9000) {
	          OrderClient.ordered = false;
	          this.responseText = "系统繁忙,现在无法使用,请您稍后再试（状态码："
	                  + (parseInt(end)) + "）";
	    	} else {
	          OrderClient.ordered = false;
	          this.responseText = "激活失败（状态码：" + end + "），请返回重试";
	    	}
	    } catch (Exception ex) {
	      	OrderClient.ordered = false;
		    this.responseText = "激活失败（状态码：" + lastResponse + "），请返回重试";
	  	}
      
        GameEngine.orderFinished();
    }

}
