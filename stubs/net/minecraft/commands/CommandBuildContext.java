// Stand-in for Minecraft's registry access handed to command registration.
package net.minecraft.commands;

public class CommandBuildContext {
}
