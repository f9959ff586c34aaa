package unnamed

/** The result of the device's key attestation, compared with NativeInteractor.attestationOk. */
class AttestationInfoDS(val attestationResInfo: String?)
