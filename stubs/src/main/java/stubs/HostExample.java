/*
 * Example that plays the Robot host's part, not the host itself: it loads the plug-in JAR, runs
 * its scripts in one console-mode scripting context and posts output objects as the host would.
 */
package stubs;

import com.draroren.robot.gui.components.StringComponent;
import com.draroren.robot.plugin.PluginManager;
import com.draroren.robot.preferences.Preference;
import com.draroren.robot.scripting.DefaultJavaTestScript;
import com.draroren.robot.scripting.ParametrizedTestScript;
import com.draroren.robot.scripting.ScriptManager;
import com.draroren.robot.scripting.ScriptingContext;
import com.draroren.robot.scripting.commands.impl.ScreenshotCommand;
import com.draroren.robot.scripting.commands.impl.StepInfo;
import com.draroren.robot.scripting.commands.impl.WarningCommand;

import java.awt.GridLayout;
import java.io.File;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Usage: PLUGIN_JAR [name=value | Report | Set | Flush | step=NAME:RESULT | warning=TEXT |
 * screenshot=PATH[:DESCRIPTION] | exit=N]... or PLUGIN_JAR --gui Report|Set|Flush
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -jar robot-stubs.jar PLUGIN_JAR [ARG...] | PLUGIN_JAR --gui SCRIPT");
            System.exit(2);
        }
        PluginManager.addURL(new File(args[0]).toURI().toURL());
        Thread.currentThread().setContextClassLoader(PluginManager.getClassLoader());
        if (args.length == 3 && args[1].equals("--gui")) {
            DefaultJavaTestScript script = load(args[2]);
            SwingUtilities.invokeLater(() -> showParameters(args[2], (ParametrizedTestScript) script));
            return;
        }
        ScriptManager manager = new ScriptManager(true);
        ScriptingContext context = new ScriptingContext(manager, null);
        context.setVariable("_REPORT_DIR", new File("").getAbsolutePath());
        context.put("CONTEXT_EXECUTION_START_DATE", new Date());
        try {
            for (int i = 1; i < args.length; i++) {
                String arg = args[i];
                int eq = arg.indexOf('=');
                if (eq < 0) {
                    context.getExecutionLog().logInfo("Executing " + arg);
                    DefaultJavaTestScript script = load(arg);
                    script.setContext(context);
                    script.test();
                    continue;
                }
                String name = arg.substring(0, eq);
                String value = arg.substring(eq + 1);
                int step = value.lastIndexOf(':');
                int colon = value.indexOf(':');
                switch (name) {
                    case "step":
                        context.addOutputObject(new StepInfo(value.substring(0, step), value.substring(step + 1)));
                        break;
                    case "warning":
                        context.addOutputObject(new WarningCommand.WarningInfo(value));
                        break;
                    case "screenshot":
                        context.addOutputObject(colon < 0 ? new ScreenshotCommand.ScreenshotInfo(new File(value), null)
                                : new ScreenshotCommand.ScreenshotInfo(new File(value.substring(0, colon)), value.substring(colon + 1)));
                        break;
                    case "exit":
                        context.setExitCode(Integer.parseInt(value));
                        break;
                    default:
                        context.setVariable(name, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.fireScriptFinished(context);
        }
    }

    private static DefaultJavaTestScript load(String name) throws Exception {
        return (DefaultJavaTestScript) Class.forName("com.draroren.extent." + name, true, PluginManager.getClassLoader())
                .getDeclaredConstructor().newInstance();
    }

    /**
     * A row per Preference with its label and a field; a Preference with a component manager gets
     * a StringComponent handed to it.
     */
    private static void showParameters(String title, ParametrizedTestScript script) {
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        for (Preference p : script.getVisualParameters()) {
            String value = p.getDefaultValue() == null ? "" : p.getDefaultValue().toString();
            // A Preference without a label, such as Flush's, is only its description.
            panel.add(new JLabel(p.getLabel().isEmpty() ? p.getDescription() : p.getLabel()));
            if (p.getComponentManager() != null) {
                StringComponent field = new StringComponent();
                field.setText(value);
                p.getComponentManager().componentCreated(p, field, panel);
                panel.add(field);
            } else {
                panel.add(new JTextField(value, 20));
            }
        }
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
    }
}
