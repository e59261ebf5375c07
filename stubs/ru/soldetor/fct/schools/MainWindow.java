/*
 * Stand-in for the FCT Schools application's main window: the application is another program,
 * which the bootstrapper loads from the jars in <home>/lib. This one only tells that it started.
 */
package ru.soldetor.fct.schools;

import java.util.Arrays;

public class MainWindow {

    public static void main(String[] args) {
        System.out.println("MainWindow started with arguments " + Arrays.toString(args));
    }
}
