/*
 * Runs a brick-breaking game. start loads the FXML layout, takes its controller, and fills the
 * black pane with a paddle, a 5-by-15 grid of bricks and a ball that moves itself on its own
 * thread. The controller, paddle and brick grid are static fields because Ball reads them while
 * animating, so they are filled before the ball is built. Mouse movement and the arrow keys move
 * the paddle, and a close request stops the ball's loop.
 */
package net.cyviro.mahaljsp.brick;

import javafx.application.Application;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.AudioClip;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class App extends Application
{
    public static AppController c;
    public static Bar bar;
    int speed = 40;
    Ball ball;
    AudioClip clip;
    public static Brick[][] bricks;

    public static void main(String[] args){

        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception
    {
        FXMLLoader loader = new FXMLLoader(
                getClass().getResource("main.fxml")
        );
        Parent root = loader.load();
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.setTitle("打磚塊");
        stage.show();

        c = loader.getController();
        c.panel.setStyle("-fx-background-color: black;");

        bar = new Bar();
        c.panel.getChildren().add(bar);
        // The panel's height is read after the stage is shown, which puts the paddle flush with
        // the pane's bottom edge.
        bar.setY(c.panel.getHeight()-bar.getHeight());

        //視窗即將被關閉的時候，EventHandler
        stage.setOnCloseRequest((WindowEvent e)->close(e));

        Color[] colors = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE};
        bricks = new Brick[5][15];
        for(int i=0; i<5; i++){
            for(var j=0; j<15; j++){
                // Each brick is 50 wide, so a 53 step leaves a 3 pixel gap: column 14 spans 745 to
                // 795, and row 4 sits at y 168 to 188 with the fifth colour.
                Brick brick = new Brick(j*53+3, i*22+80, colors[i]);
                c.panel.getChildren().add(brick);
                bricks[i][j] = brick;
            }
        }

        ball = new Ball();
        c.panel.getChildren().add(ball);

        scene.setOnKeyPressed(e->keyPress(e));
        scene.setOnMouseMoved(e->mouseMove(e));

        clip = new AudioClip(getClass().getResource("click.mp3").toString());

    }

    //關閉時執行的方法
    public void close(Event e)
    {
        ball.close();
        System.out.println("視窗即將關閉");
    }

    public void mouseMove(MouseEvent e) {
        // This centres the paddle on the cursor and, unlike the key handler, does not clamp it to
        // the edges.
        bar.setX( e.getX() - bar.getWidth()/2);
    }

    public void keyPress(KeyEvent e) {
        switch(e.getCode()){
            case LEFT: {
                // Each press moves the paddle 40 pixels and stops it at 0, so from x=30 it goes to
                // 0, not -10.
                if( bar.getX()-speed > 0)
                    bar.setX( bar.getX()-speed);
                else
                    bar.setX(0);
            }
            break;
            case RIGHT:
                // The right edge is held to the screen width: with width 800 and x=680, 680+100+40
                // is not under 800, so x becomes 700.
                if( bar.getX()+bar.getWidth()+speed < c.screen.getWidth())
                    bar.setX( bar.getX()+speed);
                else
                    bar.setX(c.screen.getWidth()- bar.getWidth());

        }
    }
}
