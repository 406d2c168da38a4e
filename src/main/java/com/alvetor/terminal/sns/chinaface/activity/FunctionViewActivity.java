/*
 * Provides a feedback screen where the user types a subject and body, and the send button mails
 * them to a fixed address over authenticated SMTP. The click handler checks the subject, passes
 * both texts to a background thread that builds and sends a MIME message through JavaMail, and
 * clears the fields at once. The user learns the outcome only through toasts posted to the UI
 * thread. The back button just finishes the activity.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.util.PopupAuthenticator;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

public class FunctionViewActivity extends Activity{
	private EditText edit_emailtitle,edit_body;
	private ProgressLoadingPopupWindow loadingwindow;
	private ImageButton imgbutton_topback;
	private Button button_sendemail;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_view);
		edit_body=(EditText) findViewById(R.id.edittext_emailbody);
		edit_emailtitle=(EditText) findViewById(R.id.edittext_function_view_emailtitle);
		imgbutton_topback=(ImageButton) findViewById(R.id.imagebutton_function_view_topback);
		button_sendemail=(Button) findViewById(R.id.button_function_view_sendemail);
		
		imgbutton_topback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FunctionViewActivity.this.finish();
			}
			
		});
		
		button_sendemail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so a subject of only spaces counts as empty. They are
				// final so the anonymous thread below can read them.
				final String title=edit_emailtitle.getText().toString().trim();
				final String msgbody=edit_body.getText().toString().trim();
				// An empty subject shows the prompt toast and nothing is sent; an empty body is
				// allowed.
				if(title==null||title.equals("")){
					Toast.makeText(FunctionViewActivity.this, R.string.edit_emailtitle, Toast.LENGTH_LONG).show();
				}else{
					// The mail goes out on its own thread; its toasts are shown on the UI thread.
					new Thread(){
						@Override
						public void run() {
							// The recipient is fixed; only the subject and body come from the
							// form.
							sendmsg("feedback@mail.example", title, msgbody);
						}
					}.start();
					// Both fields are cleared as soon as the send starts, whether it succeeds or
					// fails.
					edit_emailtitle.setText("");
					edit_body.setText("");
				}
			}
			
		});
	}
	
	/**
	 * Sends a plain-text message off the main thread and reports the outcome with a toast on the UI
	 * thread; every exception is caught here.
	 */
	private void sendmsg(String receiveemail,String emaititle,final String body){
		// 创建Properties 类用于记录邮箱的一些属性
		Properties props = new Properties();
		// 表示SMTP发送邮件，必须进行身份验证
		props.put("mail.smtp.host", "smtp.mail.example");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.timeout", ApplicationConstant.CONNECTION_TIMEOUT);//设置超时
		props.put("mail.smtp.connectiontimeout", ApplicationConstant.CONNECTION_TIMEOUT);//得到连接超时

		// 构建授权信息，用于进行SMTP进行身份验证
		PopupAuthenticator myauth = new PopupAuthenticator();
		// 根据邮件会话属性和密码验证器构造一个发送邮件的session
		Session sendMailSession = Session.getInstance(props, myauth);
		// 根据session创建一个邮件消息
		MimeMessage mailMessage = new MimeMessage(sendMailSession);

		try {
			Address from = new InternetAddress("sender@mail.example");

			Address to = new InternetAddress(receiveemail);

			// getBytes() encodes the body in the platform default charset, and the data source
			// labels it text/plain with no charset parameter.
			DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(),"text/plain"));

			mailMessage.setSubject(emaititle);
			mailMessage.setDataHandler(handler);

			// 设置发件人
			mailMessage.setFrom(from);
			// 设置收件人,并设置其接收类型为TO
			mailMessage.addRecipient(Message.RecipientType.TO, to);
			// saveChanges updates the MIME headers from the content and subject set above before
			// the message goes out.
			mailMessage.saveChanges();
			// 通过session得到transport对象
			Transport transport = sendMailSession.getTransport("smtp");
			try{
				// 使用邮箱的用户名和密码连上邮件服务器，发送邮件时，发件人需要提交邮箱的用户名和密码给smtp服务器，用户名和密码都通过验证之后才是真正地发送邮件
				// The account comes from the session's authenticator.
				transport.connect();
			}catch(Exception e){
				// A failed connect shows only the timeout toast; execution still goes on to the
				// send below.
				showToast(R.string.connectouttime);
			}

			// 发送邮件
			try{
				// The static send opens its own connection from the message's session, and the
				// finally block closes the transport above whether or not the send throws.
				Transport.send(mailMessage);
			}finally{
				transport.close();
			}

			// Reached only when the send returns without an exception.
			showToast(R.string.sendemailsuccess);

		} catch (Exception e) {
			showToast(R.string.sendemailfail);
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
	}
	
	/** Shows a toast on the UI thread, for the send's thread. */
	private void showToast(final int resid){
		// A toast must be made on a thread with a looper, which the plain send thread lacks, so
		// the work is posted to the main thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(FunctionViewActivity.this, resid, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(loadingwindow!=null){
			loadingwindow.dismiss();
		}
	}
}
