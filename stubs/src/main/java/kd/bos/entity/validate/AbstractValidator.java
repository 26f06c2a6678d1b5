// Stand-in for the kd.bos platform: base of operation validators (the callers' validators report no errors).
package kd.bos.entity.validate;

public abstract class AbstractValidator {
    public abstract void validate();
}
