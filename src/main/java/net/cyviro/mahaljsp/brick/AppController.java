/*
 * Holds the FXML-injected VBox and Pane that App and Ball draw into.
 */
package net.cyviro.mahaljsp.brick;

import javafx.fxml.FXML;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class AppController {
    @FXML
    VBox screen;
    @FXML
    Pane panel;


    public void initialize(){
        screen.setFocusTraversable(true);   //讓 VBox 可取得焦點以接收鍵盤事件
    }

}
