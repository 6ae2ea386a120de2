/*
 * Launches the remote-control client jar in a separate JVM process and does not wait for it. It
 * first creates a working directory under the install path and stores the language there, then
 * forwards the server address property if one is set. The child's output and errors go to this
 * process's console. Any failure is logged and not thrown.
 */
package renlavik.remotecontrol.client.user;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * A távvezérlő kliens indítása saját JVM-ben.
 */
public class RCRunnable implements Runnable {
 
    public RCRunnable() { }
    
    @Override
    public void run() {
        try { 
            String javaPath = Info.getInstance().getJavaExecutablePath();           
            String jarPath = Info.getInstance().getPath() + File.separator + "lib" + File.separator + "RCClient.jar";
            String workPath = Info.getInstance().getPath() + File.separator + "remotehelp" + File.separator + "RCClient";
            
            File workDir = new File(workPath);
            // An existing directory is fine here; the result of mkdirs is not checked.
            workDir.mkdirs();
            
            // Written into the directory the child will run in, before the child is started.
            Language.store(workPath);

            // Wrapped in an ArrayList because List.of is immutable and options are appended below.
            List<String> command = new ArrayList<>(List.of(javaPath));
            // The child reaches the same server as this program.
            if (System.getProperty("rc.server.address") != null) {
                command.add("-Drc.server.address=" + System.getProperty("rc.server.address"));
            }
            // The -D option must come before -jar; anything after the jar path would reach the
            // client as a program argument.
            command.addAll(List.of("-jar", jarPath));
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.directory(workDir);
            builder.redirectOutput(Redirect.INHERIT);
            builder.redirectError(Redirect.INHERIT);            
            // Returns as soon as the process is launched; the exit code is never read.
            builder.start();
        }
        
        catch (Exception e){
            Log.error("Run RCClient.", e);
        }
    }
}
