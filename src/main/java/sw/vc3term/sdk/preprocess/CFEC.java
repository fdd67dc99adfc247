/*
 * Declares a CSWFECBase subclass that adds nothing to it.
 */
package sw.vc3term.sdk.preprocess;

public class CFEC extends CSWFECBase {
}
