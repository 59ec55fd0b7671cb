/*
 * Element that builds NodeImpl instances carrying its valueKey and refreshes existing ones. create
 * makes a fresh node, and update adjusts a node in place; equality and hashCode depend only on
 * valueKey.
 */
package unnamed;

final class NodeFactoryElement extends PropertyBase {
    public final ValueKey valueKey;

    public NodeFactoryElement(ValueKey valueKey) {
        this.valueKey = valueKey;
    }

    @Override
    public final PropertyValue create() {
        NodeImpl nodeImpl = new NodeImpl();
        nodeImpl.valueKey = this.valueKey;
        return nodeImpl;
    }

    @Override
    public final void update(PropertyValue propertyValue) {
        NodeImpl nodeImpl = (NodeImpl) propertyValue;
        ValueKey valueKey = nodeImpl.valueKey;
        ValueKey valueKey2 = this.valueKey;
        if (!StringUtils.areEqual(valueKey, valueKey2)) {
            nodeImpl.reset();
            nodeImpl.valueKey = valueKey2;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NodeFactoryElement)) {
            return false;
        }
        if (!StringUtils.areEqual(((NodeFactoryElement) obj).valueKey, this.valueKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.valueKey.hashCode() * 31;
    }
}
