package net.privozo.xml;

import java.lang.reflect.Method;

/**
 * Invokes the Xalan (or the JDK's built-in) "Process" class for command
 * line XSLT processing.
 *
 */
public class XsltProcess {
    /*
     * The "java.version" property decides which Process class and
     * entry method are used.
     */
    public static void main( String[] args ) {
        String jvmVersion = System.getProperty( "java.version" );
        String[] versionParts = jvmVersion.split("\\.");
        // Only the first two parts are kept, so "1.8.0_292" gives "1.8". The comparison is on
        // strings.
        String jvmVer = versionParts.length > 1 ? versionParts[0] + "." + versionParts[1] : versionParts[0];
        // The class to invoke with standalone Xalan
        String pkg = "org.apache.xalan.xslt.Process";
        String meth = "main";
        
        // The class to invoke from the JDK's internal Xalan
        if( jvmVer.compareTo( "1.5" ) >= 0 ) {
            meth = "_main";
            pkg = "com.sun.org.apache.xalan.internal.xslt.Process";
        }
        
        try {
            Class proc;
            try {
                proc = Class.forName( pkg );
            } catch( ClassNotFoundException cnfe ) {
                // Java 9 and later no longer have the JDK's internal Process: use standalone Xalan
                proc = Class.forName( "org.apache.xalan.xslt.Process" );
                meth = "main";
            }
            Class[] paramTypes = new Class[ 1 ];
            paramTypes[ 0 ] = args.getClass();
            Method mainMeth = proc.getDeclaredMethod( meth, paramTypes );
            Object[] argList = new Object[ 1 ];
            argList[ 0 ] = args;
            // The target method is static, so the receiver is ignored, and args goes in as the
            // single String[] argument.
            mainMeth.invoke( proc, argList );
        } catch( Exception e ) {
            // Any failure, including one thrown inside the processor, is printed and exits with
            // status 1.
            e.printStackTrace();
            System.exit( 1 );
        }
    }
}
