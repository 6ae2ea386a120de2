package renlavik.remotecontrol.client.user;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;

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
            workDir.mkdirs();
            
            // The language settings are written into the working directory before the process
            // starts.
            Language.store(workPath);

            ProcessBuilder builder = new ProcessBuilder(javaPath, "-jar", jarPath);
            builder.directory(workDir);
            // The child's output and errors go to this process's streams.
            builder.redirectOutput(Redirect.INHERIT);
            builder.redirectError(Redirect.INHERIT);            
            builder.start();
        }
        
        catch (Exception e){
            // A failure is only logged, and the caller receives no exception.
            Log.error("Run RCClient.", e);
        }
    }
}
