package com.draroren.extent;

import com.draroren.robot.gui.components.StringComponent;
import com.draroren.robot.preferences.Preference;
import com.draroren.robot.preferences.PreferenceComponentManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class provides means of checking the connection to a host from the 
 * report parameter. It provides a normalized way to validate the MongoDB and 
 * Klov server address. The address format is host[:port]. If no port is
 * specified, a default port is assumed (27017 for MongoDB, 80 for Klov).
 */
class MongoDBTester implements PreferenceComponentManager, ActionListener, Runnable {

    /**
     * Defaults also used by Report when an address has no port.
     */
    final static int MONGODB_DEFAULT_PORT = 27017;
    final static int KLOV_DEFAULT_PORT = 80;
    private StringComponent field;
    private String server;
    private int port;
    private int defaultPort = MONGODB_DEFAULT_PORT;
    private JLabel message;

    /**
     * Only string fields get the button. The last one created becomes the field read by
     * actionPerformed, so each instance should serve one field. The Klov field's default port is
     * 80.
     */
    @Override
    public void componentCreated(Preference p, Object comp, Object con) {

        // Set the 'Check connection' action only to fields and leave out 
        // checkboxes and other types of components
        if (comp instanceof StringComponent) {
            StringComponent sc = (StringComponent) comp;
            sc.getButton().addActionListener(this);
            sc.getButton().setText("Test connection");
            this.field = sc;
            this.defaultPort = Report.PARAM_KLOV.equals(p.getName()) ? KLOV_DEFAULT_PORT : MONGODB_DEFAULT_PORT;
        }
    }

    @Override
    public void goingToLoad(Preference p, Object c, Object con, Object val) {
    }

    @Override
    public void savePerformed(Preference p, Object c, Object con, Object val) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Collect the error messages
        if (message == null) {
            // The label is created once and reused, so that run() can change the text of the
            // dialog already on screen.
            message = new JLabel();
        }
        String msg = null;

        String text = field.getText();
        // Split the text content to 'server' and 'port'. If no port is supplied, the default
        // will be assumed
        this.server = parseServer(text);
        try {
            this.port = parsePort(text, defaultPort);
        } catch (IllegalArgumentException ex) {
            msg = ex.getMessage();
        }

        // Kick off the actual testing if there is no invalid info
        if (this.server == null || this.server.trim().isEmpty()) {
            msg = "Invalid address: missing host name";
        }
        if (msg == null) {
            // The trailing spaces widen the label for the result text that run() sets later.
            msg = "Wait while testing the connection to " + this.server + ":" + this.port + "...                               ";

            // Execute the connection test in the new thread, report it back to 
            // the Swing UI
            new Thread(this).start();
        }
        message.setText(msg);
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(
                (Component) e.getSource()), message, "Testing Connection...", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Runs in a new background thread and updates the dialog message after 
     * it finishes the connection test.
     */
    @Override
    public void run() {

        String msg = "The " + this.server + ":" + this.port + " address is alive";
        try {
            // Connecting and closing a plain TCP socket only shows that something listens on the
            // port. No MongoDB or HTTP exchange takes place.
            new Socket(this.server, this.port).close();

        } catch (UnknownHostException ex) {
            msg = "I/O Error: Unable to determine the host IP address";
        } catch (IOException ex) {
            msg = "I/O Error: Unable to connect to the specified address";
        }

        final String text = msg;
        // run() executes on a background thread, so the label update is posted to the Swing event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MongoDBTester.this.message.setText(text);
            }
        });
    }

    /**
     * Extracts the server name from an address of the format "hostname[:port]".
     * If no host name exists, this method returns null. Host part of the address
     * is trimmed.
     */
    static String parseServer(String address) {
        if (address == null) {
            return null;
        }
        // Everything from the first colon on is dropped, e.g. " db.local :27018" gives "db.local",
        // while "" or ":27018" give null.
        int i = address.indexOf(':');
        if (i >= 0) {
            address = address.substring(0, i);
        }
        address = address.trim();
        return address.isEmpty() ? null : address;        
    }
    
    /**
     * Extracts a TCP port from an address of the format "host[:port]". If the
     * user did not specify a port, the default port value is returned. The port
     * string must be a number between 0 and 65535, otherwise 
     * this method throws an IllegalArgumentException.
     */
    static int parsePort(String address, int defaultPort) throws IllegalArgumentException {
        if (address != null) {
            int i = address.indexOf(':');
            if (i >= 0) {
                try {
                    // The text after the first colon is not trimmed, so "host: 80", "host:" and
                    // "a:1:2" all throw.
                    i = Integer.parseInt(address.substring(i + 1));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid address: the port is not a valid number");
                }
                if (i >= 0 && i <= 65535) {
                    return i;
                } else {
                    throw new IllegalArgumentException("Port number must be between 0 and 65535");
                }
            }
        }
        // Null input, or input without a colon, gives the default port.
        return defaultPort;
    }
}
