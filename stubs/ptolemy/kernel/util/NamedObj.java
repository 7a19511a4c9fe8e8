/* Stand-in for Ptolemy II (the modelling host, served by no registry): a named object with a
 * container and attributes, and clone(Workspace). Not the real class. */
package ptolemy.kernel.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class NamedObj implements Cloneable {

    public NamedObj() {
        this("");
    }

    public NamedObj(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public NamedObj getContainer() {
        return _container;
    }

    public List<Attribute> attributeList() {
        return _attributes;
    }

    public Attribute getAttribute(String name) {
        return _named(_attributes, name);
    }

    /** Clone this object and its attributes into the workspace; the clone has no container. */
    public Object clone(Workspace workspace) throws CloneNotSupportedException {
        NamedObj copy = (NamedObj) super.clone();
        copy._container = null;
        copy._attributes = new ArrayList<Attribute>();
        for (Attribute attribute : _attributes) {
            Attribute attributeCopy = (Attribute) attribute.clone(workspace);
            attributeCopy._container = copy;
            copy._attributes.add(attributeCopy);
        }
        return copy;
    }

    /** Attach a text attribute, such as an icon description, replacing one of the same name. */
    protected void _attachText(String name, String text) {
        _attributes.remove(getAttribute(name));
        try {
            new StringAttribute(this, name).setExpression(text);
        } catch (IllegalActionException | NameDuplicationException ex) {
            throw new InternalErrorException(ex);
        }
    }

    /** The object of that name in the list, or null. */
    protected static <T extends NamedObj> T _named(List<T> objects, String name) {
        for (T object : objects) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    protected void _add(Attribute attribute) throws NameDuplicationException {
        if (getAttribute(attribute.getName()) != null) {
            throw new NameDuplicationException(this, attribute.getName());
        }
        attribute._container = this;
        _attributes.add(attribute);
    }

    /** The part of this object that stands for the given part of the original it was cloned from. */
    protected NamedObj _clonedPart(NamedObj originalPart) {
        return getAttribute(originalPart.getName());
    }

    /** Point the copy's fields that hold parts of this object at the copy's own parts. */
    protected void _fixFields(NamedObj copy) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !NamedObj.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value instanceof NamedObj && ((NamedObj) value)._container == this) {
                        field.set(copy, copy._clonedPart((NamedObj) value));
                    }
                } catch (IllegalAccessException ex) {
                    throw new InternalErrorException(ex);
                }
            }
        }
    }

    protected NamedObj _container;

    private final String _name;

    private List<Attribute> _attributes = new ArrayList<Attribute>();
}
