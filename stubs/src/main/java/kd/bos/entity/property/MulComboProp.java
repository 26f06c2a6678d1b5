// Stand-in for the kd.bos platform: a multi-choice combo field (value like ",a,b,").
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class MulComboProp extends ComboProp {
    private static final long serialVersionUID = 1L;

    public MulComboProp(String name, LocaleString displayName) {
        super(name, displayName);
    }
}
