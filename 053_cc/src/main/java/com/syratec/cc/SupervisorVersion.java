package com.syratec.cc;

public class SupervisorVersion
{

    //------------------------M A J O R-----M I N O R--P A T C H------
    private static String BUILD_DOMAIN_SUPERVISOR = "1.4031.0";

    /**
     * Returns the fixed build string in MAJOR.MINOR.PATCH form.
     */
    static public String getVersion()
    {
        return BUILD_DOMAIN_SUPERVISOR;

    }

}
