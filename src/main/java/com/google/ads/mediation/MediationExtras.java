package com.google.ads.mediation;

/** Marker interface. */
@Deprecated
public interface MediationExtras {}
