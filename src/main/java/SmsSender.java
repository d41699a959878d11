/*
 * Runnable that opens an SMS connection to the given address and sends the text. Only after a send
 * that raised nothing does it call applyPurchase on the game canvas and notify the canvas monitor.
 * Any exception is swallowed, so on failure applyPurchase is skipped silently, and the finally
 * block closes the connection whenever one was opened.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
	private MessageConnection connection;
	private TextMessage textMessage;
	private SkyWarCanvas gameCanvas;
	private String messageText;
	private String address;
	

	public SmsSender( String messageText, String address, SkyWarCanvas gameCanvas )
	{
		textMessage = null;
		this.gameCanvas = gameCanvas;
		this.messageText = messageText;
		this.address = address;
	}
	
	public final void run()
	{		
		try
		{
			connection = (MessageConnection)Connector.open("sms://" + address);
	        textMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
	        textMessage.setPayloadText(messageText);
	        connection.send(textMessage);		    
	        // With no game canvas the message is still sent, but nothing is applied or woken.
	        if ( gameCanvas != null )
	        {
	        	gameCanvas.applyPurchase();
				// wakes the game loop, which waits on the canvas between frames
				synchronized ( gameCanvas )
				{
					gameCanvas.notify();
				}
	        }
			connection.close();	
		}
		catch (Exception e)
		{
		}
		finally 
		{
		    try 
		    {
		        if (connection != null) connection.close();
		    } 
		    catch (IOException e) 
		    {
		    }
		}
	}
}
