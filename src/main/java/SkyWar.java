/*
 * Runs a game app that opens on a splash canvas, offers a menu, and after a game asks for a player
 * name. It then stores the score for the game's difficulty and shows the high scores. saveScore
 * keeps the score and difficulty in fields until the submit command arrives in commandAction.
 * commandAction saves the entry and switches to the reused high score canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class SkyWar extends MIDlet implements CommandListener
{
 public Display display;
 public SkyWarCanvas gameCanvas = null ;
 public MenuCanvas sunnetCanvas;
 public GameCanvas sunnetFlash;
 public int langId=1;
 public HelpCanvas help = null;
 public HighScoreCanvas highScore = null;
 public RecordReader rc[];

private Form scoreForm;

private Command submitCommand;
private TextField nameField;
public int itemSound=0;
/**
 * Set by saveScore and read by commandAction once the name is submitted.
 */
private int score;
private int scoreDifficulty;


    public SkyWar()
    {

         display = Display.getDisplay(this);
         // One score store per difficulty, 0-2.
         rc = new RecordReader[3];
         for (int i = 0; i < rc.length; i++) {
             rc[i] = new RecordReader(i);
         }
    }

    public void startApp()
    {
       sunnetFlash=new GameCanvas(this);
        display.setCurrent(sunnetFlash);
    }
    /**
     * Pausing drops the references to the game, menu and splash canvases and asks for garbage
     * collection; startApp builds a new splash canvas on resume.
     */
    public void pauseApp()
    {
        if(gameCanvas!=null){
            gameCanvas =null;
        }
           if(sunnetCanvas!=null){
               sunnetCanvas=null;
           }
           if(sunnetFlash!=null){
               sunnetFlash=null;
           }
           Runtime.getRuntime().gc();


    }
    public void destroyApp(boolean unconditional)
    {

  }


      public void exitMidlet()
    {
        // destroyApp does nothing here, so exiting only tells the platform the app is done.
        destroyApp(true);
        notifyDestroyed();
    }




 public void sunnetMenu() throws MediaException, IOException
    {
        if (sunnetCanvas!=null)
        {
             // the old menu is never shown again: its repaint timer ends with it
             sunnetCanvas.timer.cancel();
             sunnetCanvas=null;


        }
        sunnetCanvas=new MenuCanvas(this);
        display.setCurrent(sunnetCanvas);




    }

 public void saveScore(int score) {
     this.score = score;
     // selectedDifficulty counts from 1, so difficulty 2 maps to rc[1]; it must be read before
     // gameCanvas is cleared on the next line.
     scoreDifficulty = gameCanvas.selectedDifficulty - 1;
     gameCanvas = null;
     // langId 0 gives the English labels; any other value, including the default 1, gives the
     // other language.
     if(langId==0)
            scoreForm = new Form("Save Score");
        else
            scoreForm = new Form("Lưu Điểm");
                if(langId==0){
                    // Typed as BACK, but commandAction matches the command by identity, so the
                    // type only affects where the device places it.
                    submitCommand = new Command("Submit", Command.BACK, 0);
                nameField = new TextField("Your Name:", "", 30, TextField.ANY);
                }else{
                    submitCommand = new Command("Ghi lại", Command.BACK, 0);
                nameField = new TextField("Tên", "", 30, TextField.ANY);
                }


                scoreForm.append(nameField);

                scoreForm.addCommand(submitCommand);
                scoreForm.setCommandListener(this);
                display.setCurrent(scoreForm);
            }


      public void commandAction(Command command, Displayable displayable) {

        // The entered name is stored with the score in the store of the game's difficulty, and
        // the high scores open on that difficulty.
        if (command == submitCommand) {
            try {
                rc[scoreDifficulty].saveRecord(nameField.getString(), score);
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            Highscore();
            // Set after the canvas is already current, so its first paint may show the previous
            // difficulty.
            highScore.difficulty = scoreDifficulty;




        }

    }
      public void Highscore()
    {
        // The high score screen is reused until it is left; leaving drops it.
        if(highScore == null)
        {
            highScore = new HighScoreCanvas(this);
        }
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(highScore);
    }



}
