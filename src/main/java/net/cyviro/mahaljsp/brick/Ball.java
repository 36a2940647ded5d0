/*
 * Animates the ball on a background thread that the constructor starts. Each step moves the ball,
 * bounces it off the walls of a fixed 800 by 600 area, hides any brick it touches, and bounces it
 * off the paddle. It then either ends the game with a win label or sleeps 30 ms and pushes the new
 * centre to the scene. Scene changes go through Platform.runLater, while brick visibility and
 * paddle bounds are read straight from the worker thread through App's static fields. close clears
 * the volatile flag so the loop ends after its current step.
 */
package net.cyviro.mahaljsp.brick;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Circle;

public class Ball extends Circle implements Runnable {
    /**
     * Pixels per step; the sign gives the direction.
     */
    int xspeed = 10;
    int yspeed = 15;
    double radius = 10;

    double x = 0;
    /**
     * The first step gives x=10, y=605, which is clamped back to 590 and turned upward.
     */
    double y = 600-radius;
    /**
     * close is called from the FX thread, so volatile makes the worker see the cleared flag.
     */
    volatile boolean isRunning = true;

    public Ball(){
        setRadius(radius);
        setFill(
            new RadialGradient(0,0, 0.3,0.3, 1,
                    true, CycleMethod.NO_CYCLE,
                    new Stop(0,Color.WHITE),
                    new Stop(0.3,Color.LIGHTBLUE),
                    new Stop(1, Color.DARKBLUE))
        );
        // The thread reads App.bricks and App.bar at once, so both must be set before a Ball is
        // built.
        new Thread(this).start();
    }

    public void close(){
        isRunning = false;
    }

    double clamp(double value, double min, double max){
        // For example, clamp(200, 109, 159) is 159 and clamp(120, 109, 159) is 120.
        return Math.max(min, Math.min(value, max));
    }

    @Override
    public void run() {
        while(isRunning){
            try {
                x += xspeed;
                y += yspeed;

                // A ball past a wall is put back on it and its speed flipped: x=795 becomes 790
                // and xspeed becomes -10.
                if(x > 800-radius) { xspeed *= -1; x = 800-radius; }
                if(x < radius) { xspeed *= -1; x = radius; }
                if(y > 600-radius) { yspeed *= -1; y = 600-radius; }
                if(y < radius) { yspeed *= -1; y = radius; }

                boolean hitBrick = false;
                for(Brick[] bricks : App.bricks) {
                    for(Brick brick : bricks) {
                        if(brick.isVisible()) {
                            // 簡化碰撞檢測
                            double closestX = clamp(x, brick.x, brick.x + brick.w);
                            double closestY = clamp(y, brick.y, brick.y + brick.h);
                            double dx = x - closestX;
                            double dy = y - closestY;
                            if(dx*dx + dy*dy < radius*radius) {
                                // Hits reverse only the vertical direction, whichever side is
                                // struck, and once a step however many bricks are struck.
                                hitBrick = true;
                                Platform.runLater(() -> brick.setVisible(false));
                            }
                        }
                    }
                }
                if(hitBrick) yspeed *= -1;
                // 碰撞到 bar
                double closestX = clamp(x, App.bar.getX(), App.bar.getX() + App.bar.getWidth());
                double closestY = clamp(y, App.bar.getY(), App.bar.getY() + App.bar.getHeight());
                double dx = x - closestX;
                double dy = y - closestY;
                if(dx*dx + dy*dy < radius*radius) {
                    // The snap uses the fixed 600 floor, not the paddle's own y: with height 20 it
                    // gives y=570. The speed is forced negative so the ball always leaves upward.
                    y = 600-radius - App.bar.getHeight();
                    yspeed = -Math.abs(yspeed);
                }
                // One visible brick is enough to clear the flag.
                boolean finished = true;
                for(Brick[] bricks : App.bricks) {
                    for(Brick brick : bricks) {
                        if(brick.isVisible()) {
                            finished = false;
                            break;
                        }
                    }
                }
                if (finished) {
                    // Stopping here skips the last position update; the ball is hidden and the
                    // label placed at (300,250).
                    isRunning = false;
                    Platform.runLater(() -> {
                        setVisible(false);
                        // 顯示 "You Win!" 訊息
                        Label label = new Label("You Win!");
                        label.setStyle("-fx-font-size: 48px; -fx-text-fill: white;");
                        label.setLayoutX(300);
                        label.setLayoutY(250);
                        App.c.panel.getChildren().add(label);
                    });
                }else {
                    Thread.sleep(30);
                    // The lambda reads x and y when it runs on the FX thread, so it shows the
                    // latest values set by the worker.
                    Platform.runLater( ()->{
                        setCenterX(x);
                        setCenterY(y);
                    });


                }
            }catch (InterruptedException e){
                // An interrupt is rethrown unchecked, which ends the thread.
                throw new RuntimeException(e);
            }
        }
    }

}
