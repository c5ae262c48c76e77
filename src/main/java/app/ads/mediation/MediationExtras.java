package app.ads.mediation;

/** Marker interface. */
@Deprecated
public interface MediationExtras {}
