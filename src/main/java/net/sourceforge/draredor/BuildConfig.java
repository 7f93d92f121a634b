package net.sourceforge.draredor;

/** Build settings read by the services. */
public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
