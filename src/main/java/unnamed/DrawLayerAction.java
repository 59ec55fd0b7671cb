/*
 * Runs one of two actions on a DrawLayer, chosen by mode: mode 0 marks the layer pressed and fires
 * its onPress callback, and any other mode draws the layer's painter into the given DrawScope
 * scaled by scaleX and scaleY.
 */
package unnamed;

public final class DrawLayerAction extends LambdaBase implements ActionHandler {

   public final byte mode;
   public final DrawLayer owner;


   public DrawLayerAction(DrawLayer owner, byte mode) {
      super(1);
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object arg) {
      byte mode = this.mode;
      Unit unit = Unit.a;
      DrawLayer layer = this.owner;
      switch(mode) {
      case 0:
         layer.pressed = true;
         layer.onPress.invoke();
         return unit;
      default:
         DrawScope scope = (DrawScope)arg;
         Painter painter = layer.painter;
         float scaleX = layer.scaleX;
         float scaleY = layer.scaleY;
         DrawContext context = scope.X();
         long previousSize = context.L();
         context.E().c();

         // The finally calls o() on E() and puts back the size read by L(), so the draw context is
         // restored even when the painter throws.
         try {
            ((LayerTransform)context.b).D(scaleX, scaleY, 0L);
            painter.a(scope);
         } finally {
            context.E().o();
            context.d0(previousSize);
         }

         return unit;
      }
   }
}
