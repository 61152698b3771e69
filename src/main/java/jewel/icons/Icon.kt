package jewel.icons

// Holder of the program's vector icons (each one an extension property in jewel.icons.icon).
object Icon
